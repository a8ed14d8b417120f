/*
 * Blends a single source colour atop each clipped destination pixel. The source is weighted by the
 * mask component and the destination by 255 minus it, one weight per colour channel. The colour is
 * the first int of the source buffer, red in bits 16–23, and the mask supplies per-channel
 * coverage. The result is written back with blue in bits 16–23 and red in bits 0–7. compose visits
 * the clip boxes, or the whole drawable extents when no clip is given, and steps the destination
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

public class ComposeDisjointAtop implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointAtop(BufferedImage maskImage) {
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
    // Index 0 alone is read, so one colour is repeated across the area.
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Repeat
    int sv = srcRawStorage[0];

    // Requires an int-backed mask raster whose rows are exactly getWidth ints.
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
        int dstix = (y * dstStride) + dx1;
        // Mask pixel (0,0) corresponds to dstX, dstY on the surface, so the clip must lie inside
        // the mask.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Per-component source factor: 255, or 0 where the mask component is 0
          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = (mv) & 0xff;

          // 0 / faDiv is 0 for any non-zero component, so the factor becomes 255 - 0 = 255. A zero
          // component yields MAX_VALUE and so 0. The source is also weighted by the mask below.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

          faR = faR > 0xff ? 0 : 0xff - faR;
          faG = faG > 0xff ? 0 : 0xff - faG;
          faB = faB > 0xff ? 0 : 0xff - faB;

          // Per-component destination factor: 255 minus the mask component
          int fbDiv = 0xff;
          // 255 * (255 - m) / 255 is exactly 255 - m, which lies between 0 and 255, so the clamp
          // below leaves it unchanged.
          int fbR = (0xff * (0xff - ((mv >>> 16) & 0xff))) / 0xff;
          int fbG = (0xff * (0xff - ((mv >>> 8) & 0xff))) / 0xff;
          int fbB = (0xff * (0xff - ((mv) & 0xff))) / 0xff;

          if (fbR > 0xff) fbR = 0xff;
          if (fbG > 0xff) fbG = 0xff;
          if (fbB > 0xff) fbB = 0xff;

          // Example: s 200, d 100 and m 128 give (25600 + 12700 + 127) / 255 = 150. A zero mask
          // keeps d unchanged. The weights sum to 255, so the clamp only guards the result.
          int dr = (((sv >>> 16) & 0xff) * faDivR * faR / 0xff + (dv & 0xff) * fbR + 0x7f) / 0xff;
          // The source product is divided by 255 first, truncating, before the outer rounding.
          // Example: m 255 and s 200 give (51000 + 0 + 127) / 255 = 200.
          dr = dr > 0xff ? 0xff : dr;
          int dg = (((sv >>> 8) & 0xff) * faDivG * faG / 0xff + (dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;
          dg = dg > 0xff ? 0xff : dg;
          int db = (((sv) & 0xff) * faDivB * faB / 0xff + (dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;
          db = db > 0xff? 0xff : db;

          // Bits 24–31 are written as 0, and blue goes to the high byte.
          dstRawStorage[dstix] = (db << 16) | (dg << 8)  | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
