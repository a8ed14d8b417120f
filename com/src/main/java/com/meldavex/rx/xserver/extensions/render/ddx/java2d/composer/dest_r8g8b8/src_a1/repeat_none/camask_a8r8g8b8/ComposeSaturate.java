/*
 * Rewrites every destination pixel lying inside both a clip box and the source's translated bounds
 * with its own red, green and blue bytes, clearing the top byte. The walk trims each box the same
 * way as the one-bit source composers and steps destination and mask indices in parallel. The mask
 * pixel at each position is read, but the stored value depends only on the destination pixel. The
 * source picture contributes only its width, height and surface translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeSaturate implements IComposer {

  /**
   * Holds one int per pixel, with its width as row stride. Index 0 lines up with destination pixel
   * (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeSaturate(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    // getData copies the raster, so this is a snapshot taken on each call.
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // Without a clip, the drawable's whole extent is walked in the destination array's
    // coordinates.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Clamp a negative source origin, shifting the destination accordingly
    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    // srcX2 and srcY2 are the exclusive far edges. For example, a width of 20 with translation.x 5
    // bounds source columns below 25.
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // Destination = source + offset. For example, srcX 2 and dstX 10 give toDestX 8.
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;
    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Trims each box to [srcX+toDestX, srcX2+toDestX) horizontally and the matching range
      // vertically. A box trimmed to zero width or height writes nothing.
      if (dx1 < srcX + toDestX) {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY) {
        dy1 = srcY + toDestY;
      }

      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask row and column count from (dstX, dstY).
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix]; // destination value
          int mv = maskRawStorage[maskix]; // mask value

          {
            final int faDivR = mv >>> 16 & 0xff;
            final int faDivG = mv >>> 8 & 0xff;
            final int faDivB = mv & 0xff;

            int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
            int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
            int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
            if (faR > 255) {
              faR = 255;
            }
            if (faG > 255) {
              faG = 255;
            }
            if (faB > 255) {
              faB = 255;
            }

            // dstA = 0xff
            final int dr = dv >>> 16 & 0xff;
            final int dg = dv >>> 8 & 0xff;
            final int db = dv & 0xff;

            // The stored value is the destination pixel's own three bytes, so 0xFF123456 is
            // written back as 0x00123456.
            dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
          }
          // Both indices advance one int per column and are reset at the start of each row.
          dstix++;
          maskix++;
        }
      }
    }
  }
}
