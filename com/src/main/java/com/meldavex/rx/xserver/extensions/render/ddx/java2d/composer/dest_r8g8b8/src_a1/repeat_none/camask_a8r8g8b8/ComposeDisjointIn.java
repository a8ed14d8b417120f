/*
 * Sets to zero each destination pixel that lies inside both the clip region and the source area
 * shifted into destination space. A null clip falls back to the whole drawable extents. Negative
 * source origins are folded into the destination origin before the offset from source to
 * destination is taken.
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

public class ComposeDisjointIn implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointIn(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // With no clip, the whole drawable is the clip area.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    /** if the source x/y < 0 adjust the destination */
    if (srcX < 0) {
      // Example: srcX = -3 and dstX = 10 give dstX = 13 and srcX = 0, so source column 0 still
      // lands where it would have.
      dstX -= srcX;
      srcX = 0;
    }

    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }


    // right and bottom edges of the source on its surface
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    // Right and bottom edges are exclusive.
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // A source column x maps to destination column x + toDestX.
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      /**
       * clip X1,Y1,X2 & Y2 to the source extents
       */
      if (dx1 < srcX + toDestX) {
        // Example: srcX = 2 and toDestX = 5 raise dx1 to at least 7; a box wholly outside the
        // source ends with dx1 >= dx2, and its loops do not run.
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
        // dstStride counts ints per surface row.
        int dstix = (y * dstStride) + dx1;
        // The mask is indexed relative to dstX, dstY, so mask pixel (0, 0) sits at the destination
        // origin.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          final int mv = maskRawStorage[maskix];

          // the destination pixel is always cleared
          dstRawStorage[dstix] = 0;

          maskix += 1;
          dstix += 1;
        }

      }
    }

  }

}
