/*
 * Multiplies each destination pixel's red, green and blue by a per-channel factor built from the
 * 8-bit source alpha times the matching channel of the component-alpha mask. compose resolves the
 * clip region, moves negative source offsets onto the destination origin and trims each clip box
 * to the source extent mapped into destination space. The mask is sampled relative to the adjusted
 * destination origin, and the top byte of each written pixel is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Renders each pixel in the destination drawable as follows:
 * {@code Cr = DstC * (SrcA * MaskR) }
 * {@code Cg = DstC * (SrcA * MaskG) }
 * {@code Cb = DstC * (SrcA * MaskB) }
 *
 */
public class ComposeConjointInReverse implements IComposer {

  /**
   * Component-alpha mask read as packed ints, one per pixel, with its width used as the row
   * stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointInReverse(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
                      int srcX, int srcY,
                      int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // make sure region supplied exists
    final Region region = dstClipOnSurface == null
            ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents())
            : dstClipOnSurface;

    //
    // ensure source sample point is within source drawable
    //

    if (srcX < 0) {
      // The shortfall moves to the destination so that source and destination stay aligned; srcX =
      // -3 and dstX = 10 become srcX = 0 and dstX = 13.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    // Far source edges include the surface translation; with toDestX = dstX - srcX, a destination
    // x maps to source column x - toDestX.
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    // The source is one byte per pixel.
    final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();
    for (final Box box : region) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // ensure bounds intersect where the source is valid
      if (dx1 < (srcX + toDestX)) {
        // Since srcX + toDestX equals dstX, this clamps to the adjusted origin; a box trimmed to
        // dx2 <= dx1 makes the loops below run zero times.
        dx1 = srcX + toDestX;
      }

      if (dy1 < (srcY + toDestY)) {
        dy1 = srcY + toDestY;
      }

      if (dx2 > (srcX2 + toDestX)) {
        dx2 = srcX2 + toDestX;
      }

      if (dy2 > (srcY2 + toDestY)) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        // The mask origin lines up with the adjusted dstX, dstY, not with the clip box.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

          final int dv = dstRawStorage[dstix];

          // Source alpha; it scales each mask channel below (x*y/255).
          int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
          int mv = maskRawStorage[maskix];
          // Each mask channel becomes the rounded product (sa * c + 127) / 255; sa = 128 and c =
          // 255 give 32767 / 255 = 128.
          mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

          int fbDiv = 0xff;

          // compute improved mask factors
          int fbR = 0xff * ((mv >>> 16) & 0xff) / fbDiv;
          int fbG = 0xff * ((mv >>> 8) & 0xff) / fbDiv;
          int fbB = 0xff * (mv & 0xff) / fbDiv;

          if (fbR > 0xff) {
            fbR = 0xff;
          }
          if (fbG > 0xff) {
            fbG = 0xff;
          }
          if (fbB > 0xff) {
            fbB = 0xff;
          }

          // compute final pixel values
          final int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
          final int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
          final int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

          dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
        }
      }
    }
  }

}
