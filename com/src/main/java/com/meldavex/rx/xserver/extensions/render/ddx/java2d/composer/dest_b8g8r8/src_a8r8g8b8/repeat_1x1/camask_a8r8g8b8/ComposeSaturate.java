package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Handles composition operations:
 * <ul>
 * <li>Destination Surface: BufferedImage[TYPE_INT_BGR]</li>
 * <li>Source Surface: BufferedImage[TYPE_INT_ARGB]</li>
 * <li>Source Repeat: 1x1</li>
 * <li>CompositeAlphaMaskSurface Surface: BufferedImage[TYPE_INT_ARGB]</li>
 * </ul>
 */
public class ComposeSaturate implements IComposer {
  private final BufferedImage maskImage;

  public ComposeSaturate(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    // Handle destination surface access
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // Handle source surface access
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Only pixel 0 of the source is read. It is the single repeated colour.
    int sv = srcRawStorage[0];
    // Handle mask pixels
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // With no clip, the region covers the whole drawable.
    if (dstClipOnSurface == null) { // Create a region based on the dstImage
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask origin is (dstX, dstY). For example, dstX=10, dstY=5, width 20, x1=12, y=7
        // gives index 42. Boxes outside the mask area index out of bounds.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          int dv = dstRawStorage[dstix];

          int mv = maskRawStorage[maskix];

          int faDivR = (mv >>> 16) & 0xFF;
          int faDivG = (mv >>> 8) & 0xFF;
          int faDivB = (mv) & 0xFF;
          // If a mask channel is 0, the factor becomes 255 after the clamp below. Any non-zero
          // mask value gives 0.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
          if (faR > 255) faR = 255;
          if (faG > 255) faG = 255;
          if (faB > 255) faB = 255;

          // The destination keeps full weight, and the source, first scaled by its mask channel,
          // adds only where the factor is 255, that is where the mask channel is 0, so it adds
          // nothing. The destination comes back unchanged. Red is the low destination byte.
          int dr = ((((sv >>> 16) & 0xFF) * faDivR + 127) / 255 * faR + 255 * (dv & 0xFF) + 127) / 255;
          if (dr > 255) dr = 255;
          int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + 255 * ((dv >>> 8) & 0xFF) + 127) / 255;
          if (dg > 255) dg = 255;
          int db = ((((sv) & 0xFF) * faDivB + 127) / 255 * faB + 255 * ((dv >>> 16) & 0xFF) + 127) / 255;
          if (db > 255) db = 255;

          // Write the result to the underlying storage
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }
    }

  }

}
