/*
 * Blends one solid source pixel with a 24-bit destination through a per-channel mask. The source
 * factor is formed as one minus a clamped ratio and the destination factor equals the mask byte.
 * compose reads the source once, walks every box of the destination clip row by row with the mask
 * indexed from (dstX, dstY) and rewrites each destination int in place, writing zero to bits
 * 24-31.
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

public class ComposeConjointAtopReverse implements IComposer {
   /**
    * Per-channel mask; its raster must be backed by a DataBufferInt or the cast in compose throws
    * ClassCastException.
    */
   private final BufferedImage maskImage;

   public ComposeConjointAtopReverse(BufferedImage maskImage) {
      this.maskImage = maskImage;
   }

   @Override
   public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();

      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      // Only index 0 of the source is read, one pixel for every destination pixel.
      int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

      // Get the source pixel value
      int sv = srcRawStorage[0];

      // Get the mask data
      int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
      // BufferedImage.getData returns a copy of the raster, and mask rows are indexed one image
      // width of ints apart.
      int maskStride = maskImage.getWidth();

      // A null clip means the whole drawable extent.
      if(dstClipOnSurface == null)
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      for(Box box : dstClipOnSurface) {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         for(int y = dy1; y < dy2; y++) {
            int dstix = y*dstStride + dx1;
            // Mask index of the row start, aligning mask (0,0) with destination (dstX, dstY).
            int maskix = (y-dstY)*maskStride + (dx1-dstX);
            for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
               int dv = dstRawStorage[dstix];     // Destination Pixel
               int mv = maskRawStorage[maskix];   // Mask value

               // for componentAlpha: fa = (1 - min (dA / sA, 1))
               int faDivR = (mv >>> 16)&0xFF;   // Mask Alpha
               int faDivG = (mv >>> 8)&0xFF;
               int faDivB = mv&0xFF;

               // A zero mask byte takes MAX_VALUE so the division by zero is avoided.
               int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
               int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
               int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

               // Quotients above 255 map to 0, others to 255 minus the quotient. Mask 255 gives
               // 65025/255 = 255 and so 0, mask 100 gives 650 and so 0, and MAX_VALUE also gives
               // 0.
               faR = faR > 255 ? 0 : 255 - faR;
               faG = faG > 255 ? 0 : 255 - faG;
               faB = faB > 255 ? 0 : 255 - faB;

               // for componentAlpha: fb == (min (sA / dA, 1))
               int fbDiv = 255;
               // 255 times the byte divided by 255 is exact, so each factor equals its mask
               // channel.
               int fbR = ((255*((mv >>> 16)&0xFF)) / fbDiv);
               int fbG = ((255*((mv >>> 8)&0xFF)) / fbDiv);
               int fbB = ((255*(mv&0xFF)) / fbDiv);
               if(fbR > 255)
                  fbR = 255;
               if(fbG > 255)
                  fbG = 255;
               if(fbB > 255)
                  fbB = 255;

               // Example: destination red 200 with mask red 128, where fa is 0 since 508 exceeds
               // 255, gives (25600+127)/255 = 100.
               int dr = ((sv&0xFF)*faR + (dv&0xFF)*fbR + 127) / 255;
               if(dr > 255)
                  dr = 255;
               int dg = (((sv >>> 8)&0xFF)*faG + ((dv >>> 8)&0xFF)*fbG + 127) / 255;
               if(dg > 255)
                  dg = 255;
               // Blue uses bits 16-23 of both pixels and the mask's low byte.
               int db = (((sv >>> 16)&0xFF)*faB + ((dv >>> 16)&0xFF)*fbB + 127) / 255;
               if(db > 255)
                  db = 255;

               // Pack the result in B,G,R order
               dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
            }
         }
      }
   }
}
