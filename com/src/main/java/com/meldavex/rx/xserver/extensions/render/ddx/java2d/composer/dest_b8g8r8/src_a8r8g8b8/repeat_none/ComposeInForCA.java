/*
 * Multiplies each destination colour channel by the matching source channel, over the part of the
 * destination clip that the unrepeated source covers. compose reads the int pixel arrays and
 * strides of both drawables. It then moves negative source origins onto the destination offset and
 * clamps each clip box to the source bounds mapped into destination space. Each box is walked row
 * by row, and each product is rounded by adding 127 before dividing by 255.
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

public class ComposeInForCA implements IComposer {

  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();

    // With no clip, the whole drawable extents are used, so every destination pixel under the
    // source can be written.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // A negative source origin would index before the start of the source array. Shifting dstX by
    // the same amount keeps the pixels aligned: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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
      // Clamp the box to the source rectangle in destination coordinates. A box outside that
      // rectangle leaves dx1 >= dx2 or dy1 >= dy2, and the loops write nothing.
      if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
      if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
      if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
      if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

      for(int y = dy1; y < dy2; y++) {
        int srcix = (y - toDestY)*srcStride+ (dx1 - toDestX);
        int dstix = y * dstStride + dx1;

        for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          // Source red (bits 16-23) pairs with the destination low byte, and source blue (low
          // byte) pairs with destination bits 16-23, because the two layouts order their channels
          // oppositely.
          int dr = ((sv >>>16) & 0xff) * (dv & 0xff);
          int dg = ((sv >>> 8) & 0xff) * ((dv >>> 8) & 0xff);
          int db = ((sv) & 0xff) * ((dv >>>16) & 0xff);
          // Example: 200*128 = 25600, plus 127 = 25727, /255 = 100. Full times full (255*255)
          // stays 255.
          dr = (dr + 127) / 255;
          dg = (dg + 127) / 255;
          db = (db + 127) / 255;
          // The result is packed in destination order, with a zero top byte.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }

    }
  }
}
