/*
 * Clears the destination pixels covered by the source rectangle within the destination clip.
 * compose trims each clip box, or the drawable's extents when no clip is passed, to the source
 * bounds moved into destination space, and writes zero to every int in the result. The source
 * pixels are never read; only the source drawable's size and surface translation are used.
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
 * Op: PictOpConjointIn: D * Sa
 *
 */
public class ComposeConjointIn implements IComposer {
  /**
   * Mask supplied at construction; its packed ints are indexed from the adjusted destination
   * origin with a row length equal to the image width.
   */
  private final BufferedImage maskImage;

  public ComposeConjointIn(BufferedImage maskImage) {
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

    // In case our drawable has no shape.
    if (dstClipOnSurface == null) {
      // Todo: cache on surface?
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Adjust and clip source against destination clip.
    if (srcX < 0) {
      // Moving a negative source origin to zero and shifting the destination origin by the same
      // amount makes the cleared area start where the source's column 0 lands.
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

      // Trimming clip boxes: a box that misses the source rectangle leaves an empty range, so
      // nothing in it is cleared.
      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          final int mv = maskRawStorage[maskix];
          // Zero clears all 32 bits of the packed pixel.
          dstRawStorage[dstix] = 0;
        }
      }
    }
  }
}
