/*
 * Rewrites each destination pixel inside the clip region where the mapped source exists with its
 * own red, green and blue bytes and a zero top byte. It resolves the clip region, shifts negative
 * source offsets onto the destination origin and trims each clip box to the source extent in
 * destination space, the same steps as the other composers in this package. The mask is read per
 * pixel at an offset from the adjusted destination origin.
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
 * {@code Cr = DstC + (SrcC * (1 - (DstA * MaskR))) }
 * {@code Cg = DstC + (SrcC * (1 - (DstA * MaskG))) }
 * {@code Cb = DstC + (SrcC * (1 - (DstA * MaskB))) }
 *
 */
public class ComposeConjointOverReverse implements IComposer {

  /**
   * Component-alpha mask read as packed ints, with its width used as the row stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOverReverse(final BufferedImage maskImage) {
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
      // The shortfall moves to the destination so both sides stay aligned; srcX = -3 with dstX =
      // 10 becomes srcX = 0, dstX = 13.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    // Far source edges include the surface translation; adding toDestX or toDestY converts them to
    // destination coordinates.
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (final Box box : region) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // ensure bounds intersect where the source is valid
      if (dx1 < (srcX + toDestX)) {
        // srcX + toDestX equals the adjusted dstX, so drawing never starts left of the destination
        // origin; a box trimmed to dx2 <= dx1 draws nothing.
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
        // The pixel at (dstX, dstY) reads mask index 0, because mask offsets are taken from the
        // adjusted destination origin.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

          final int dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];

          int faDivR = ((mv >>> 16) & 0xff);
          int faDivG = ((mv >>> 8) & 0xff);
          int faDivB = (mv & 0xff);

          int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivR;
          int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivG;
          int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff * 0xff / faDivB;

          // Cr = DstC + (SrcC * (1 - DstA * MaskR))
          // Cg = DstC + (SrcC * (1 - DstA * MaskG))
          // Cb = DstC + (SrcC * (1 - DstA * MaskB))

          faR = faR > 0xff ? 0 : 0xff - faR;
          faG = faG > 0xff ? 0 : 0xff - faG;
          faB = faB > 0xff ? 0 : 0xff - faB;

          // Only the low three bytes are repacked, so a pixel 0x80112233 is written back as
          // 0x00112233.
          final int dr = ((dv >>> 16) & 0xff);
          final int dg = ((dv >>> 8) & 0xff);
          final int db = (dv & 0xff);

          dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
        }
      }
    }
  }

}
