/*
 * Replaces each byte of an 8-bit alpha destination with the mask alpha scaled by min(255,
 * 255*Da/Sa). Only the alpha byte of the matching pixel in a 32-bit mask image, kept from
 * construction, is read. compose iterates the destination clip boxes, or the drawable's full
 * extents when no clip is given, moving the destination and mask indexes in step along each row.
 * The old destination value only shapes the factor, so the result never exceeds the mask alpha.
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
 * Fa = min(1, Da/Sa)
 * Fb = 0
 * <p/>
 * Da = Sa * Fa
 * <p/>
 * Da=255, Sa=255 ==> Da=255
 * Da=240, Sa=127 ==> Da=127
 */
public class ComposeConjointIn
    implements
    IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointIn(BufferedImage maskImage) {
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
      byte dv;
      int mv;
      int fa;
      int da;

      for (int y = dy1; y < dy2; y++) {
        dstix = y * dstStride + dx1;
        // Mask (0, 0) corresponds to destination (dstX, dstY). Each clip box must fit inside the
        // mask after that shift, or the array read fails.
        maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          // Fa = min(1, Da/Sa) ==> min(255, 255*Da/Sa)

          fa = (mv >>> 24) == 0 ? Integer.MAX_VALUE : 255 * (dv & 255) / (mv >>> 24);
          // Zero mask alpha takes the Integer.MAX_VALUE branch, so Fa is 255 for any Da and the
          // result 0. Fa is truncated: Da=100, Sa=200 gives 25500 / 200 = 127, and Da 100.
          fa = fa > 255 ? 255 : fa;
          // No clamp is needed, because Fa at most 255 bounds the sum by 255*255 + 127, which
          // divides to 255. Example: Da=240, Sa=127 gives 60945 / 127 = 479, capped to 255, and
          // then (32385 + 127) / 255 = 127.
          da = ((mv >>> 24) * fa + 127) / 255;
          // The cast keeps the low eight bits, so a result of 200 is stored as -56 and read back
          // as 200 through & 255.
          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
