/*
 * Darkens each red, green and blue byte of a packed 24-bit destination by a one-bit source
 * multiplied into an int-per-pixel mask. compose settles the origins, then trims each clip box to
 * where the translated source lies. Within each box it visits pixels row by row, combining the
 * source bit, the mask pixel and the destination pixel, and writes the result in place. The
 * destination and mask indices advance together, while the source bit index is recomputed per
 * pixel.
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
 * Scales each 8-bit destination channel by 255 minus the source bit times the mask channel in the
 * same position. The mask image must be backed by a DataBufferInt.
 */
public class ComposeXor implements IComposer {

  /**
   * Holds one int per pixel, channels in bits 23..16, 15..8 and 7..0. Index 0 maps to destination
   * pixel (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeXor(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    // getData returns a copied raster, so each call works on a snapshot. The image width is taken
    // as the row stride.
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // A null clip means the drawable's whole extent, in the same coordinates used to index
    // dstRawStorage.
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

    // The offset maps source columns to destination columns. For example, srcX 2 with dstX 10
    // gives 8.
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;
    // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
    final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // The int stride is shifted left by 5 to count bits, so 3 ints per row become 96 bits.
    final int srcStride = srcBuffer.getStorageStride() << 5;
    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Clamps the box to [srcX+toDestX, srcX2+toDestX) and the vertical equivalent. For example,
      // width 20, zero translation and offset 8 leave columns 10 to 27. An inverted box draws
      // nothing.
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
        // The mask row and column are measured from (dstX, dstY).
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix]; // destination value
          // Source bit; sv times the mask is each channel's source alpha.
          int srcix = (y - toDestY) * srcStride + (x - toDestX);
          // For example, srcix 37 selects word 1 and shifts by 26, giving bit 5 from the most
          // significant end.
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
          int mv = sv * maskRawStorage[maskix]; // mask value

          {
            // Each factor is 255 minus one mask byte, from bits 23..16, 15..8 and 7..0 in turn.
            // They are applied to red, green and blue.
            final int sa = 255 - (mv >>> 16 & 0xff);
            final int sr = 255 - (mv >>> 8 & 0xff);
            final int sg = 255 - (mv & 0xff);

            // Rounds to nearest via +127. Channel 200 with factor 127 gives 25527 / 255 = 100, and
            // factor 255 returns exactly 200, so an unset source bit leaves the pixel intact.
            final int dr = ((dv >>> 16 & 0xff) * sa + 127) / 0xff;
            final int dg = ((dv >>> 8 & 0xff) * sr + 127) / 0xff;
            final int db = ((dv & 0xff) * sg + 127) / 0xff;

            // The top byte of each written pixel is zero.
            dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
          }
          // Both step one int per column; srcix comes fresh from x.
          dstix++;
          maskix++;
        }
      }
    }
  }
}
