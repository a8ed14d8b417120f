/*
 * Replaces each destination pixel in the clip with the one pixel held by the source picture, after
 * reversing the order of its three colour bytes. Both buffers are cast to int arrays. The source
 * colour is read once from index 0, and the destination is filled box by box through its row
 * stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSrc implements IComposer {
   @Override
   public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY ) {
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      Object raw_dst_img = surfaceBuffer.getRawStorage();
      int[] dstRawStorage = (int[])raw_dst_img;
      int dstStride = surfaceBuffer.getStorageStride();
      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      Object raw_src_img = srcBuffer.getRawStorage();
      // The source is expected to be a single (1x1) pixel.
      int[] srcRawStorage = (int[])raw_src_img;

      // Only the first source element is used, so the source must hold at least one pixel, and
      // that colour is repeated across the whole clip.
      int sv=srcRawStorage[0];
      // Without a clip, the fill covers the destination drawable's full extents.
      if ( dstClipOnSurface == null ) {
         dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
      }

      for( Box box : dstClipOnSurface ) {

         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();
         for( int y = dy1; y < dy2; y++ ) {
            // Rows are addressed as y times the stride in ints plus x1: y = 4, stride 320 and x1 =
            // 8 give index 1288.
            int dstix = y*dstStride + dx1;
            for( int x = dx1; x < dx2; x++ ) {

               // The bytes are swapped end for end: source 0x00AABBCC gives dr = 0xCC, dg = 0xBB,
               // db = 0xAA, which is stored as 0xCCBBAA.
               int dr = (sv) & 0xFF;
               int dg = (sv>>>8) & 0xFF;
               int db = (sv>>>16) & 0xFF;
               // Destination pixels are overwritten without being read, and their top byte becomes
               // zero.
               dstRawStorage[dstix]=(dr<<16)|(dg<<8)|db;
               ++dstix;
            }
         }
      }
   }
}
