/*
 * Sets to zero every destination pixel in the clip that the unrepeated source rectangle covers.
 * Only the source's size and surface translation are used, to bound the area. Its pixels are never
 * read, so no source buffer is fetched. A missing clip defaults to the whole drawable extents, and
 * negative source origins shift the destination offset before each box is clamped.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOut implements IComposer {

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for(Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      // Limit the box to the source area in destination coordinates. An empty result skips both
      // loops.
      if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
      if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
      if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
      if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

      for(int y = dy1; y < dy2; y++) {
        // Row start in the destination array. The stride can differ from the box width, so the
        // index is recomputed for each row.
        int dstix = y * dstStride + dx1;
        for(int x = dx1; x < dx2; x++, dstix++) {
          // Zero clears all four bytes of the pixel, so each colour channel becomes 0.
          dstRawStorage[dstix] = 0;
        }
      }
    }
  }
}
