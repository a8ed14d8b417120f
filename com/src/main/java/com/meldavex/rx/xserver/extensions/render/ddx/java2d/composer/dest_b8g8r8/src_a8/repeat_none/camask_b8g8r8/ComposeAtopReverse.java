/*
 * Darkens a packed 24-bit destination in place. It multiplies each red, green and blue byte by the
 * source's 8-bit alpha times the matching channel of a component-alpha mask. compose walks every
 * box of the destination clip and trims it to the source rectangle moved into destination space.
 * For each pixel it then reads the destination int, the mask int and the source alpha byte at
 * positions derived from the same (x, y). The mask image is fixed at construction and reused by
 * every call, and no source colour is ever added, so no result exceeds the original destination
 * value.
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
 * Op: PictOpAtopReverse: D*sa + S*(1-da))
 *
 */
public class ComposeAtopReverse implements IComposer {
  /**
   * Mask read as one packed int per pixel, red in the low byte, with its row length taken as the
   * image width; its pixel (0, 0) lines up with the adjusted (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeAtopReverse(BufferedImage maskImage) {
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
      // A negative source origin is moved to zero and the destination origin shifted by the same
      // amount, e.g. srcX -3 with dstX 10 gives srcX 0 and dstX 13, so the columns that lie left
      // of the source are skipped.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    // Translate source bounds to destination
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    // Adding toDestX to a source column gives its destination column, and srcX plus toDestX always
    // equals dstX, so the mask index below, measured from dstX, stays in step with the source
    // index.
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Trimming to the source rectangle: a box lying wholly outside leaves dx1 >= dx2 or dy1 >=
      // dy2, so the loops below run zero times.
      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];
          final int mv = maskRawStorage[maskix];
          int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

          // Fb
          final int fbR = (sa * (mv & 0xff) + 127) / 255;
          final int fbG = (sa * (mv >>> 8 & 0xff) + 127) / 255;
          final int fbB = (sa * (mv >>> 16 & 0xff) + 127) / 255;

          // Rounded scaling, e.g. 255 * 255 + 127 = 65152, and / 255 = 255, so full coverage
          // under an opaque source leaves the value unchanged.
          final int dr = ((dv & 0xff) * fbR + 127) / 255;
          final int dg = ((dv >>> 8  & 0xff) * fbG + 127) / 255;
          final int db = ((dv >>> 16 & 0xff) * fbB + 127) / 255;

          dstRawStorage[dstix] =db << 16 | dg << 8 | dr;
        }
      }
    }

  }
}
