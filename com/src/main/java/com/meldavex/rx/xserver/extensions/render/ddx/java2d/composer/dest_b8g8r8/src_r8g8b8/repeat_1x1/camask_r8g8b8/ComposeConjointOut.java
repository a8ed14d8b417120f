/*
 * Fills each clipped destination pixel with one source colour, scaled per component by a factor
 * taken from a component-alpha mask. The destination's old value is not read. The destination
 * stores blue in bits 16–23 and red in bits 0–7, while the source and mask store red in bits
 * 16–23, so channels are paired by name rather than by bit position. compose walks every box of
 * the clip, or of the whole drawable when no clip is given, row by row, and moves the destination
 * and mask indices together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
  /**
   * Mask with one 8-bit coverage value per colour component. Its pixel (0,0) lines up with dstX,
   * dstY, and it must cover every clipped pixel.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOut(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture,
                      Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX,
                      int srcY,
                      int dstX,
                      int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Repeat
    int sv = srcRawStorage[0];

    // The cast needs an int-backed raster. Using getWidth as the stride assumes each mask row
    // holds exactly that many ints.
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
        // The mask index is taken relative to dstX, dstY, so a clip box outside the mask area
        // raises ArrayIndexOutOfBoundsException.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int mv = maskRawStorage[maskix];

          // Per-component source factor from the mask; a ratio above 1
          // (or a zero mask component) gives a factor of 0
          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = (mv) & 0xff;

          int faR = faDivR == 0 ? Integer.MAX_VALUE : 255*255 / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : 255*255 / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : 255*255 / faDivB;

          // Example: mask 128 gives 65025 / 128 = 508, which is above 255, so the factor is 0;
          // mask 255 gives 255, so the factor is 255 - 255 = 0.
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // Each source component is multiplied by its factor and divided by 255, with 0x7f
          // rounding to nearest.
          int dr = (((sv >>> 16) & 0xff) * faR + 0x7f) / 255;
          int dg = (((sv >>> 8) & 0xff) * faG + 0x7f) / 255;
          int db = (((sv) & 0xff) * faB + 0x7f) / 255;

          // The value is repacked with blue high and red low; bits 24–31 are written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8)  | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
