/*
 * Scales each 8-bit destination alpha by 255 minus min(255, 255*Sa/Da), with Sa taken from the
 * alpha byte of the matching pixel in a 32-bit mask image held since construction. compose visits
 * each clip box, or the drawable's full extents for a null clip, and advances the destination and
 * mask indexes together across each row. Da times Fb is at least 255*(Da - Sa), so the result is
 * nonzero exactly where the destination alpha exceeds the mask alpha.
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
 * Fa = 0
 * Fb = 1 - min(1, Sa/Da)
 * <p/>
 * Da = (Da * Fb + 127) / 255
 * <p/>
 * Da=255, Sa=255 ==> Da=0
 * Da=240, Sa=127 ==> Da=114
 */
public class ComposeConjointOutReverse
    implements
    IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(BufferedImage maskImage) {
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
      int fb;
      int da;

      for (int y = dy1; y < dy2; y++) {
        dstix = y * dstStride + dx1;
        // Destination (dstX, dstY) maps to mask (0, 0). A clip box outside that shifted area reads
        // past the mask array.
        maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          // Fb = 1 - min(1, Sa/Da) ==> 255 - min(255, 255*Sa/Da)

          fb = (dv & 255) == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / (dv & 255);
          // A zero destination alpha takes Integer.MAX_VALUE and ends as Fb 0. Sa=0 gives Fb 255,
          // which leaves Da unchanged. Example: Da=240, Sa=127 gives 32385 / 240 = 134 and Fb 121,
          // then (29040 + 127) / 255 = 114.
          fb = fb > 255 ? 0 : 255 - fb;
          da = ((dv & 255) * fb + 127) / 255;
          // The narrowing cast keeps the low eight bits, and & 255 turns them back into 0..255 on
          // the next read.
          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
