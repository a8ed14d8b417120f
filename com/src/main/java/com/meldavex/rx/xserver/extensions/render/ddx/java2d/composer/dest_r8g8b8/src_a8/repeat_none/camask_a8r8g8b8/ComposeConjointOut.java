/*
 * Sets to zero each destination pixel inside the clip region that the mapped source covers.
 * Negative source offsets shift the destination origin, and each clip box is trimmed to the source
 * extent in destination space before its pixels are cleared. Writing 0 clears the top byte as
 * well, and pixels outside the trimmed boxes keep their values.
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
 * {@code Cr = 0}
 * {@code Cg = 0}
 * {@code Cb = 0}
 *
 */
public class ComposeConjointOut implements IComposer {

  /**
   * Component-alpha mask read as packed ints, with its width used as the row stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOut(final BufferedImage maskImage) {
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
      // Moving the shortfall onto the destination keeps both sides aligned; srcY = -2 with dstY =
      // 5 becomes srcY = 0, dstY = 7.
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
        // srcX + toDestX equals the adjusted dstX, so no column left of the destination origin is
        // drawn.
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

      // Rows run from dy1 up to but not including dy2; a box trimmed to nothing draws no pixels.
      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

          final int mv = maskRawStorage[maskix];

          dstRawStorage[dstix] = 0;
        }
      }
    }
  }

}
