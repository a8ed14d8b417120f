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
public class ComposeDisjointXor implements IComposer {
  /**
   * Component-alpha mask, read per channel. Its width is used as the row stride, so the mask is
   * read as tightly packed ints with no row padding.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage)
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
    // Only the first source pixel is read. With 1x1 repeat it stands for the source at every
    // destination pixel.
    int sv = srcRawStorage[0];
    // Handle mask pixels
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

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
        // The mask origin sits at (dstX, dstY) on the surface. For example, dstX=10, dstY=5, width
        // 20, x1=12, y=7 gives 2*20+2 = 42. Every clip box must lie inside the mask from that
        // origin, or the index runs out of bounds.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int faDivR = (mv >>> 16) & 0xFF;
          int faDivG = (mv >>> 8) & 0xFF;
          int faDivB = (mv) & 0xFF;
          // If a mask channel is 0, the factor becomes 255 after the clamp below. Any other mask
          // value gives 0.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
          if (faR > 255) faR = 255;
          if (faG > 255) faG = 255;
          if (faB > 255) faB = 255;
          int fbDiv = 255;
          // fbDiv is 255, so this reduces to 255 minus the source alpha times the mask channel over
          // 255. For example, an opaque source and a mask of 64 give 191.
          int fbR = fbDiv * (255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255) / 255;
          int fbG = fbDiv * (255 - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255) / 255;
          int fbB = fbDiv * (255 - (sv >>> 24) * ((mv) & 0xFF) / 255) / 255;
          if (fbR > 255) fbR = 255;
          if (fbG > 255) fbG = 255;
          if (fbB > 255) fbB = 255;

          // The destination keeps red in the low byte and blue in bits 16-23, the reverse of the
          // source. Each source channel is first scaled by its mask channel. Adding 127 before
          // dividing rounds to nearest. The clamp keeps each result within a byte.
          int dr = ((((sv >>> 16) & 0xFF) * faDivR + 127) / 255 * faR + (dv & 0xFF) * fbR + 127) / 255;
          if (dr > 255) dr = 255;
          int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
          if (dg > 255) dg = 255;
          int db = ((((sv) & 0xFF) * faDivB + 127) / 255 * faB + ((dv >>> 16) & 0xFF) * fbB + 127) / 255;
          if (db > 255) db = 255;

          // Write the result to the underlying storage
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }
    }

  }

}
