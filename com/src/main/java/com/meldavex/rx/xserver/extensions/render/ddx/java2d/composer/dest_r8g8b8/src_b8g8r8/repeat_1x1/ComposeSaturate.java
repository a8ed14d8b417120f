/*
 * Blends the single source pixel into each destination pixel in the clip using an integer weighted
 * sum with rounding and clamping. The source buffer's first element supplies the colour, and the
 * destination int array is walked box by box and row by row. Because the destination carries no
 * alpha, the source weight is fixed, and each channel is computed separately before the three are
 * repacked.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {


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

      // Element 0 is the only source value read, so the same source colour is blended into every
      // pixel, and an empty source array throws.
      int sv=srcRawStorage[0];

      // A null clip is replaced by the full destination drawable extents.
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
               int dv=dstRawStorage[dstix];

               // The destination has no alpha channel, so the source factor is zero.
               int fa = 0x00;
               // The divisor 255 maps the weights onto the 0 to 255 channel range, and fa is
               // capped at this value.
               int fa_div=255;
               if (fa>fa_div)
                  fa=fa_div;

               // R
               int dr = ((sv)&0xFF)*fa+fa_div*((dv>>>16)&0xFF)+127;
               // With fa at zero and a destination red of 200, the sum is 51000 + 127 = 51127, and
               // dividing by 255 gives 200, so the destination value is kept.
               dr/=fa_div;
               // The clamp keeps a channel within one byte so it cannot spill into the next
               // channel when repacked.
               if (dr>255) { dr=255; }

               // G
               int dg = ((sv>>>8)&0xFF)*fa+fa_div*((dv>>>8)&0xFF)+127;
               dg/=fa_div;
               if (dg>255) { dg=255; }
               // B
               int db = ((sv>>>16)&0xFF)*fa+fa_div*((dv)&0xFF)+127;
               db/=fa_div;
               if (db>255) { db=255; }
               // The result is repacked with red at bits 16 to 23 and blue at bits 0 to 7, and the
               // top byte is left zero.
               dstRawStorage[dstix]=(dr<<16)|(dg<<8)|db;
               ++dstix;

            }
         }
      }
   }
}
