/*
 * Paints one solid source pixel through a per-channel mask onto a 24-bit destination surface. Each
 * channel is blended as source times mask plus destination times one minus mask. The constructor
 * stores the mask image. compose reads the source pixel once, walks every box of the destination
 * clip row by row and rewrites each destination int in place. The mask is addressed relative to
 * the destination offset, so mask pixel (0,0) lines up with destination pixel (dstX, dstY).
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

public class ComposeAtop implements IComposer {
   /**
    * Mask whose int-packed pixels give a separate weight per color channel; its raster must be
    * backed by a DataBufferInt, or the cast in compose throws ClassCastException.
    */
   private final BufferedImage maskImage;

   public ComposeAtop(BufferedImage maskImage) {
      this.maskImage = maskImage;
   }

   @Override
   public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
      IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      // The destination holds one int per pixel, row-major, dstStride ints per row, with red in
      // the low byte and blue in bits 16-23.
      int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();

      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      // Only the pixel at index 0 is read, and it is applied to every destination pixel.
      int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

      // Get the source pixel value
      int sv = srcRawStorage[0];

      // Get the mask data
      int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
      // BufferedImage.getData returns a copy of the raster, so mask values come from that
      // snapshot; mask rows are indexed as many ints apart as the image is wide.
      int maskStride = maskImage.getWidth();

      // With no clip, the whole drawable extent is composited.
      if(dstClipOnSurface == null)
         dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      for(Box box : dstClipOnSurface) {
         int dx1 = box.getX1();
         int dy1 = box.getY1();
         int dx2 = box.getX2();
         int dy2 = box.getY2();

         for(int y = dy1; y < dy2; y++) {
            int dstix = y*dstStride + dx1;
            // Mask index of this row's first pixel; the mask must cover every clip pixel, since a
            // pixel above or left of (dstX, dstY) gives a negative index.
            int maskix = (y-dstY)*maskStride + (dx1-dstX);
            for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
               int dv = dstRawStorage[dstix];     // Destination Pixel
               int mv = maskRawStorage[maskix];   // Mask value

               // Destination blending factor: 1 - mask component
               int fbR = 255-((mv >>> 16)&0xFF);
               int fbG = 255-((mv >>>  8)&0xFF);
               int fbB = 255-(mv&0xFF);

               // src * mask + dst * fb, rounded and clamped
               int dr = ((255-fbR)*(sv&0xFF) + ((dv&0xFF)*fbR) + 127) / 255;
               if(dr > 255)
                  dr = 255;
               int dg = ((255-fbG)*((sv >>> 8)&0xFF) + (((dv >>> 8)&0xFF)*fbG) + 127) / 255;
               if(dg > 255)
                  dg = 255;
               // Blue comes from bits 16-23 of both pixels and pairs with the mask's low byte; the
               // packed result has zero in bits 24-31.
               int db = ((255-fbB)*((sv >>> 16)&0xFF) + (((dv >>> 16)&0xFF)*fbB) + 127) / 255;
               if(db > 255)
                  db = 255;

               // Pack the result in B,G,R order
               dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
            }
         }
      }
   }
}
