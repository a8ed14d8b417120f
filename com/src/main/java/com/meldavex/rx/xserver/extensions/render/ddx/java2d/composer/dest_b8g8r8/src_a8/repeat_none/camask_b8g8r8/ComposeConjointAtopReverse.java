/*
 * Multiplies each channel of a packed 24-bit destination in place by the source's 8-bit alpha
 * times the matching channel of a component-alpha mask, so a zero source alpha or a zero mask
 * channel clears that channel. compose trims every destination clip box, or the drawable's extents
 * when no clip is passed, to the source rectangle shifted into destination space. It then visits
 * each pixel, reading the destination int, the mask int and the source alpha byte. The mask image
 * comes from the constructor and is used by every call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Source: 8 BPP Alpha Destination: 24 BPP BGR
 * Repeat: None (src 1..1 dest translate to)
 * Component Alpha: Yes (camask)
 * Op: PictOpConjointAtopReverse: (D * Sa + S * (1-Da))
 *
 */
public class ComposeConjointAtopReverse implements IComposer {
  /**
   * Mask pixels are read as packed ints, one per pixel, with the row length taken from the image
   * width.
   */
  private final BufferedImage maskImage;

  public ComposeConjointAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    // In case our drawable has no shape.
    if (dstClipOnSurface == null) {
      // Todo: cache on surface?
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Adjust and clip source against destination clip.
    if (srcX < 0) {
      // A negative srcX or srcY is clamped to zero while the destination origin moves by the same
      // amount, e.g. srcY -2 with dstY 5 gives srcY 0 and dstY 7.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    // Translate source bounds to destination
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask is indexed from the adjusted destination origin, so mask (0, 0) pairs with
        // destination (dstX, dstY) and source (srcX, srcY).
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];
          final int mv = maskRawStorage[maskix];
          int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
          // Fa
          final int faDivR = mv & 0xff;
          final int faDivG = mv >>> 8 & 0xff;
          final int faDivB = mv >>> 16 & 0xff;
          int faR, faG, faB;

          // A zero mask channel yields MAX_VALUE and channels 1 to 254 give quotients above 255,
          // so the step below sets fa to 0; a channel of 255 gives exactly 255, which also ends at
          // 0.
          faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
          faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
          faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          int fbDiv = 255;
          // 255 * m / 255 equals m, so fb is the mask channel times the source alpha. The clamp
          // keeps it within 0..255.
          int fbR = (255 * ((sa * (mv & 0xff) + 127) / 255)) / fbDiv;
          int fbG = (255 * ((sa * (mv >>> 8 & 0xff) + 127) / 255)) / fbDiv;
          int fbB = (255 * ((sa * (mv >>> 16 & 0xff) + 127) / 255)) / fbDiv;

          if (fbR > 255) {
            fbR = 255;
          }
          if (fbG > 255) {
            fbG = 255;
          }
          if (fbB > 255) {
            fbB = 255;
          }

          // Example with source alpha 255 and mask channel 128: the product rounds to 128, fb is
          // 128, and a destination value of 200 becomes (25600 + 127) / 255 = 100.
          final int dr = ((dv & 0xff) * fbR + 127) / 255;
          final int dg = ((dv >>> 8  & 0xff) * fbG + 127) / 255;
          final int db = ((dv >>> 16 & 0xff) * fbB + 127) / 255;

          dstRawStorage[dstix] =db << 16 | dg << 8 | dr;
        }
      }
    }
  }
}
