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

/**
 * Writes the single repeated source colour scaled by fa from each mask channel; the destination
 * pixel is read only for its index, never for its value.
 */
public class ComposeConjointIn implements IComposer {
   private final BufferedImage maskImage;

   public ComposeConjointIn(BufferedImage maskImage) {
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
      int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

      // Get the source pixel value
      int sv = srcRawStorage[0];

      // Get the mask data
      int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
      int maskStride = maskImage.getWidth();

      if(dstClipOnSurface == null)
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      for(Box box : dstClipOnSurface) {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         for(int y = dy1; y < dy2; y++) {
            int dstix = y*dstStride + dx1;
            // Mask pixel (0,0) lies under destination (dstX, dstY); srcX/srcY are unused.
            int maskix = (y-dstY)*maskStride + (dx1-dstX);
            for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
               int mv = maskRawStorage[maskix];   // Mask value

               // for componentAlpha: fa = min (dA / sA, 1)
               int faDivR = (mv >>> 16)&0xFF;   // Mask Alpha
               int faDivG = (mv >>> 8)&0xFF;
               int faDivB = mv&0xFF;

               // A zero mask byte maps to MAX_VALUE to avoid division by zero. For any byte from 1
               // to 255, 65025/m is at least 255, so after clamping fa is always 255.
               int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
               int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
               int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;
               if(faR > 255)
                  faR = 255;
               if(faG > 255)
                  faG = 255;
               if(faB > 255)
                  faB = 255;
               // The source term is then weighted by the mask channel.
               faR = faR*faDivR / 255;
               faG = faG*faDivG / 255;
               faB = faB*faDivB / 255;

               // With fa equal to the mask byte each channel is the source scaled by the mask. For
               // example, source 100 and mask 128 give (12800+127)/255 = 50, so the result never
               // exceeds 255 and no clamp is needed.
               int dr = ((sv&0xFF)*faR + 127) / 255;
               int dg = (((sv >>> 8)&0xFF)*faG + 127) / 255;
               int db = (((sv >>> 16)&0xFF)*faB + 127) / 255;

               // Pack the result in B,G,R order
               dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
            }
         }
      }
   }
}
