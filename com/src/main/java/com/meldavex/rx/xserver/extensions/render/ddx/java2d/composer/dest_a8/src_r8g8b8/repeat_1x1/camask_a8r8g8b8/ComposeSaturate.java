package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Saturate into 8-bit alpha. A factor capped at 255, weighted by the mask alpha, is added to the
 * destination alpha.
 */
public class ComposeSaturate implements IComposer {
  private final BufferedImage maskImage;

  public ComposeSaturate(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // getData returns a copy of the raster, and the image must be int-packed.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        int maskix = ((y-dstY) * maskStride) +  (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int faDivA = mv >>> 24;
          // A zero divisor saturates the factor to 255.
          int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF))) / faDivA;
          // Cap before the multiply below, since MAX_VALUE times the mask alpha would wrap and
          // slip past the later clamp.
          if (faA > 255) {
            faA = 255;
          }

          // Example: mask 255 and dest 100 give faA 155 and da 255. Mask 100 and dest 100 give faA
          // 255 (capped from 395) and da 100 + 100 = 200.
          int da = ((mv >>> 24) * faA + 127) / 255 + (dv & 0xFF);
          if (da > 255) {
            da = 255;
          }

          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
