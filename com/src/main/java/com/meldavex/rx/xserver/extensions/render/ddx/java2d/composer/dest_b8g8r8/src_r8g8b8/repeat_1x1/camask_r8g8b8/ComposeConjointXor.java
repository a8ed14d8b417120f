/*
 * Combines a single source colour and the existing destination pixel, weighting each per component
 * with factors derived from a component-alpha mask. The source factor comes from the ratio 255 /
 * mask, and the destination factor is 255 minus the mask. The colour is the first int of the
 * source buffer, red in bits 16–23. The destination holds blue in bits 16–23 and red in bits 0–7.
 * compose covers each clip box, or the drawable extents when the clip is null, moving the
 * destination and mask indices in step along each row.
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

public class ComposeConjointXor implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointXor(BufferedImage maskImage) {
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
    // Only the first source int is read, so the same colour is used at every pixel.
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Repeat
    int sv = srcRawStorage[0];

    // The mask raster must be int-backed, with rows exactly getWidth ints long.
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
        // The mask is addressed relative to dstX, dstY; clipped pixels outside it throw
        // ArrayIndexOutOfBoundsException.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Per-component source factor from the mask; a ratio above 1
          // (or a zero mask component) gives a factor of 0
          int faDivR = (mv >>> 16) & 0xff;
          int faDivG = (mv >>> 8) & 0xff;
          int faDivB = (mv) & 0xff;

          // A zero component selects Integer.MAX_VALUE, which avoids division by zero and gives
          // factor 0 after the clamp.
          int faR =  faDivR == 0 ? Integer.MAX_VALUE : 255*255 / faDivR;
          int faG =  faDivG == 0 ? Integer.MAX_VALUE : 255*255 / faDivG;
          int faB =  faDivB == 0 ? Integer.MAX_VALUE : 255*255 / faDivB;

          // Example: m 128 gives 508, so factor 0; m 255 gives 255, so 255 - 255 = 0.
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // Per-component destination factor: 255 minus the mask component
          int fbDiv = 0xff;
          // 255 * m / 255 is m itself, so fb becomes 255 - m and stays between 0 and 255.
          int fbR = (0xff * ((mv >>> 16) & 0xff)) / 0xff;
          int fbG = (0xff * ((mv >>> 8) & 0xff)) / 0xff;
          int fbB = (0xff * ((mv) & 0xff)) / 0xff;

          fbR = fbR > 0xff ? 0 : 0xff - fbR;
          fbG = fbG > 0xff ? 0 : 0xff - fbG;
          fbB = fbB > 0xff ? 0 : 0xff - fbB;

          // Example: m 255 gives fa 0 and fb 0, so the result is 127 / 255 = 0. With m 0, fa is 0
          // and fb is 255, so d 80 gives (20400 + 127) / 255 = 80, and the destination is kept.
          int dr = (((sv >>> 16) & 0xff) * faR + (dv & 0xff) * fbR + 0x7f) / 0xff;
          dr = dr > 0xff ? 0xff : dr;
          int dg = (((sv >>> 8) & 0xff) * faG + (dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;
          dg = dg > 0xff ? 0xff : dg;
          int db = (((sv) & 0xff) * faB + (dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;
          db = db > 0xff? 0xff : db;

          // Channels are repacked blue high and red low, with the top byte zeroed.
          dstRawStorage[dstix] = (db << 16) | (dg << 8)  | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
