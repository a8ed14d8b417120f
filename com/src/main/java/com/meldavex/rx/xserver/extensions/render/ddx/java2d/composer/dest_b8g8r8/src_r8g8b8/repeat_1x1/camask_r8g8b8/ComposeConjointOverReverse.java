/*
 * Adds a single source colour, weighted per component by a factor derived from a component-alpha
 * mask, to each clipped destination pixel at full weight, clamping each channel at 255. The colour
 * is the first int of the source buffer, read with red in bits 16–23. The destination stores blue
 * in bits 16–23 and red in bits 0–7. compose runs over the clip boxes, or over the drawable
 * extents when no clip is given, and steps the destination and mask indices together.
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

public class ComposeConjointOverReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOverReverse(BufferedImage maskImage) {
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
    // Only index 0 is used, so the source acts as one repeated colour.
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Repeat
    int sv = srcRawStorage[0];

    // Assumes an int-backed mask whose row length equals its width.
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
        // Mask pixel (0,0) aligns with dstX, dstY, so every clipped pixel must fall inside the
        // mask.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Per-component source factor from the mask; a ratio above 1
          // (or a zero mask component) gives a factor of 0
          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = (mv) & 0xff;

          // A zero mask component is mapped to Integer.MAX_VALUE instead of dividing by zero, so
          // the clamp below turns it into factor 0.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : 255*255 / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : 255*255 / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : 255*255 / faDivB;

          // Example: m 128 gives 65025 / 128 = 508, so factor 0; m 255 gives 255, so 255 - 255 =
          // 0.
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // The destination term is weighted by a full 255, so with factor 0 the result rounds
          // back to d: d 100 gives (25500 + 127) / 255 = 100. A positive source term could pass
          // 255, so the clamp is needed.
          int dr = (((sv >>> 16) & 0xff) * faR + 0xff * (dv & 0xff) + 0x7f) / 0xff;
          dr = dr > 0xff ? 0xff : dr;
          int dg = (((sv >>> 8) & 0xff) * faG + 0xff * (dv >>> 8 & 0xff) + 0x7f) / 0xff;
          dg = dg > 0xff ? 0xff : dg;
          int db = (((sv) & 0xff)* faB + 0xff * (dv >>> 16 & 0xff) + 0x7f) / 0xff;
          db = db > 0xff? 0xff : db;

          // Bits 24–31 are written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8)  | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
