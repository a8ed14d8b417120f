/*
 * Multiplies each red, green and blue byte of a packed 24-bit destination by the complement of a
 * one-bit source gated through an int-per-pixel mask. compose settles the origins and the
 * source-to-destination offset once. It then trims every clip box to the source's translated
 * bounds and walks it row by row, updating destination pixels in place. The destination and mask
 * positions are separate running indices kept in step across each row.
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

/**
 * Writes each destination channel scaled by 255 minus the source bit times the matching mask
 * channel. The mask must be int-packed (DataBufferInt) with no row padding.
 */
public class ComposeOver implements IComposer {

  /**
   * Holds one int per pixel, channels in bits 23..16, 15..8 and 7..0. Mask index 0 corresponds to
   * destination pixel (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeOver(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    // getData copies the raster, so the array is a snapshot taken at each call. The image width is
    // then used as the row stride.
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // A null clip falls back to the drawable's full extent. Box coordinates are used directly with
    // dstStride to index the destination array.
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

    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // A destination column is a source column plus toDestX. With srcX 2 and dstX 10, the offset is
    // 8.
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;
    // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
    final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Storage stride in ints times 32. For example, 3 ints per row becomes a bit stride of 96.
    final int srcStride = srcBuffer.getStorageStride() << 5;
    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // These four tests clip x to [srcX+toDestX, srcX2+toDestX) and y likewise. With a source
      // width of 20, zero translation and the offset above, columns 10 to 27 remain. Empty results
      // skip the loops.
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
        // The mask is addressed relative to (dstX, dstY), not the source origin.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix]; // destination value
          // Source bit; sv times the mask is each channel's source alpha.
          int srcix = (y - toDestY) * srcStride + (x - toDestX);
          // For example, srcix 37 reads word 1 shifted right by 26, so the result is bit 5 counted
          // from the top.
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
          int mv = sv * maskRawStorage[maskix]; // mask value

          {
            // sa, sr and sg are 255 minus the mask's bytes at bits 23..16, 15..8 and 7..0. They
            // scale red, green and blue in that order.
            final int sa = 255 - (mv >>> 16 & 0xff);
            final int sr = 255 - (mv >>> 8 & 0xff);
            final int sg = 255 - (mv & 0xff);

            // The +127 makes the division by 255 round to nearest. Channel 200 at factor 127
            // becomes 25527 / 255 = 100, while factor 255 keeps 200 unchanged.
            final int dr = ((dv >>> 16 & 0xff) * sa + 127) / 0xff;
            final int dg = ((dv >>> 8 & 0xff) * sr + 127) / 0xff;
            final int db = ((dv & 0xff) * sg + 127) / 0xff;

            // The top byte is cleared on every write.
            dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
          }
          // The destination and mask step one int per column; the source bit index is recomputed
          // from x.
          dstix++;
          maskix++;
        }
      }
    }
  }
}
