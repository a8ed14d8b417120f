/*
 * Scales each destination pixel's colour channels by the inverse of the source pixel's alpha, over
 * the destination clip intersected with the unrepeated source rectangle. compose reads both int
 * pixel arrays and strides and defaults a null clip to the drawable extents. It shifts negative
 * source origins onto the destination, then clamps each clip box and walks it row by row with
 * paired source and destination indices.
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

public class ComposeOutReverse implements IComposer {

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Shifting the destination by the same amount keeps each source pixel mapped where it would
    // fall, and trims the part above or left of the source.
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
      if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
      if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
      // Boxes reaching past the source's right or bottom edge are cut there, so source indices
      // stay inside the source width and height.
      if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
      if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
      for(int y = dy1; y < dy2; y++) {
        int srcix = (y - toDestY)*srcStride+ (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
    
        for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          // Inverted alpha: an opaque source (255) gives 0 and blackens the pixel, and a fully
          // transparent source (0) gives 255 and leaves the pixel as it was.
          int fb = 255 - (sv >>> 24);
          int dr = (dv & 0xff) * fb;
          int dg = ((dv >>> 8) & 0xff) * fb;
          int db = ((dv >>> 16) & 0xff) * fb;
          // Example: alpha 64 gives fb 191, and channel 100 gives 19100, plus 127 = 19227, /255 =
          // 75.
          dr = (dr + 127) / 255;
          dg = (dg + 127) / 255;
          db = (db + 127) / 255;
          // The pixel is packed back in destination order with the top byte zero.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }
    }
  }
}
