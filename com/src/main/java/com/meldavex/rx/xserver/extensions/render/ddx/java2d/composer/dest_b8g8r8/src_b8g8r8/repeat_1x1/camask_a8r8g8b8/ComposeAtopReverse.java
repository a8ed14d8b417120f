/*
 * Scales each channel of a 24-bit destination surface by the matching channel of a mask and leaves
 * destination times mask, without reading any source pixel. compose walks each box of the
 * destination clip row by row, indexes the mask relative to (dstX, dstY) and rewrites every
 * destination int in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse implements IComposer {
   /**
    * Per-channel weights; the raster must be int-packed for the DataBufferInt cast in compose to
    * succeed.
    */
   private final BufferedImage maskImage;

   public ComposeAtopReverse(BufferedImage maskImage) {
      this.maskImage = maskImage;
   }

   @Override
   public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();

      // Get the mask data
      int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
      // BufferedImage.getData copies the raster, so this reads a snapshot; mask rows are taken as
      // one image width of ints apart.
      int maskStride = maskImage.getWidth();

      // A null clip means the full drawable extent.
      if(dstClipOnSurface == null)
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      for(Box box : dstClipOnSurface) {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         for(int y = dy1; y < dy2; y++) {
            int dstix = y*dstStride + dx1;
            // Mask index of the row start, so mask (0,0) sits under destination (dstX, dstY).
            int maskix = (y-dstY)*maskStride + (dx1-dstX);
            for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
               int dv = dstRawStorage[dstix];     // Destination Pixel
               int mv = maskRawStorage[maskix];   // Mask value

               // Destination blending factor: the mask component
               int fbR = (mv >>> 16)&0xFF;
               int fbG = (mv >>>  8)&0xFF;
               int fbB = mv&0xFF;

               // dst * fb, rounded
               int dr = ((dv&0xFF)*fbR + 127) / 255;
               // Adding 127 rounds to nearest: destination 200 and mask 128 give (25600+127)/255 =
               // 100. Mask 255 keeps the value and mask 0 clears it.
               int dg = (((dv >>> 8)&0xFF)*fbG + 127) / 255;
               // Blue sits in bits 16-23 and pairs with the mask's low byte; bits 24-31 of each
               // result are written as zero.
               int db = (((dv >>> 16)&0xFF)*fbB + 127) / 255;

               // Pack the result in B,G,R order
               dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
            }
         }
      }
   }
}
