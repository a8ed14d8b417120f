/*
 * Blends an 8-bit alpha destination with the alpha byte of the matching pixel in a 32-bit mask
 * image kept from construction, using ratio-based factors that mirror the conjoint atop rule.
 * compose iterates the clip boxes, or the drawable's full extents when no clip is passed, and
 * moves the destination and mask indexes in step across each row. Fa is 255 minus 255*Da/Sa,
 * floored at 0, and Fb is 255*Sa/Da, capped at 255. The rounded weighted sum is clamped to 255 and
 * written back over the destination byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * <p/>
 * Sa - alpha of the mask pixel
 * <p/>
 * Fa = 255 - 255 * Da / Sa, or 0 when 255 * Da / Sa exceeds 255
 * Fb = min(255, 255 * Sa / Da)
 * <p/>
 * Da = min(255, (Sa * Fa + Da * Fb + 127) / 255)
 */
public class ComposeConjointAtopReverse
    implements
    IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture,
                      final Picture dstPicture,
                      Region dstClipOnSurface,
                      final int srcX,
                      final int srcY,
                      final int dstX,
                      final int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // The mask's int array is read as rows of exactly image-width pixels. It must come from a
    // DataBufferInt, or the cast throws ClassCastException.
    final int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (final Box box : dstClipOnSurface) {
      final int dx1 = box.getX1();
      final int dy1 = box.getY1();
      final int dx2 = box.getX2();
      final int dy2 = box.getY2();
      int dstix;
      int maskix;
      int fa;
      int fb;
      int da;
      byte dv;
      int mv;

      for (int y = dy1; y < dy2; y++) {
        dstix = y * dstStride + dx1;
        // Destination (dstX, dstY) lines up with mask (0, 0), so clip boxes must stay inside the
        // shifted mask.
        maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          // Fa = 1 - min(1, Da/Sa) ==> 255 - min(255, 255*Da/Sa)

          fa = (mv >>> 24) == 0 ? Integer.MAX_VALUE : 255 * (dv & 255) / (mv >>> 24);
          // A zero mask alpha takes the Integer.MAX_VALUE branch and becomes Fa 0. Da=0 with Sa
          // above 0 gives Fa 255, so the result is (Sa*255 + 127) / 255, which is Sa.
          fa = fa > 255 ? 0 : 255 - fa;

          fb = (dv & 255) == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / (dv & 255);
          // A zero destination alpha takes Integer.MAX_VALUE and becomes Fb 255. Example: Da=200,
          // Sa=100 gives Fa 0, because 51000 / 100 = 510, and Fb 25500 / 200 = 127, so the result
          // is (25400 + 127) / 255 = 100.
          fb = fb > 255 ? 255 : fb;

          // Example: Da=100, Sa=200 gives Fa=128, Fb=255, so (25600 + 25500 + 127) / 255 = 200.
          da = ((mv >>> 24) * fa + (dv & 255) * fb + 127) / 255;
          da = da > 255 ? 255 : da;
          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
