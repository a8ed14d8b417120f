/*
 * Rewrites each destination pixel inside the clip from its own channels and never reads the source
 * picture. The destination storage is cast to an int array and walked box by box, row by row,
 * using the stride to find the start of each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOverReverse implements IComposer {

   @Override
   public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY ) {
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      Object raw_dst_img = surfaceBuffer.getRawStorage();
      int[] dstRawStorage = (int[])raw_dst_img;
      int dstStride = surfaceBuffer.getStorageStride();

      // When no clip is supplied, the region is built from the destination drawable's extents, so
      // every pixel is visited.
      if ( dstClipOnSurface == null ) {
         dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
      }

      for( Box box : dstClipOnSurface ) {

         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();
         for( int y = dy1; y < dy2; y++ ) {
            int dstix = y*dstStride + dx1;
            for( int x = dx1; x < dx2; x++ ) {
               // Each pixel is read before it is written, so the result depends only on that
               // pixel's earlier value.
               int dv=dstRawStorage[dstix];

               // The channels are unpacked from bits 16 to 23, 8 to 15 and 0 to 7, and are
               // repacked into the same positions.
               int dr = (dv>>>16) & 0xFF;
               int dg = (dv>>>8) & 0xFF;
               int db = (dv) & 0xFF;
               // The colour bytes keep their places and the top byte is cleared: 0xFF102030 is
               // stored as 0x00102030.
               dstRawStorage[dstix]=(dr<<16)|(dg<<8)|db;
               ++dstix;
            }
         }
      }
   }
}
