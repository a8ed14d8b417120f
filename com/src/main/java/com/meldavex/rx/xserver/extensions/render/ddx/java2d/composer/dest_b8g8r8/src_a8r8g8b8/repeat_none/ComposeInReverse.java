/*
 * Scales each destination pixel's three colour channels by the source pixel's alpha, limited to
 * the destination clip intersected with the unrepeated source area. compose fetches both int pixel
 * arrays with their strides and defaults a missing clip to the drawable extents. It moves negative
 * source origins onto the destination offset, then clamps each clip box to the translated source
 * bounds and walks it row by row.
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

public class ComposeInReverse implements IComposer {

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


    // Offset from source to destination coordinates. Adding it to srcX gives dstX, the left edge
    // of the area the source can supply.
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for(Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
      if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
      if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
      if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
      for(int y = dy1; y < dy2; y++) {
        // Each row restarts both indices at the clamped left edge, and the source row is the
        // destination row minus toDestY.
        int srcix = (y - toDestY)*srcStride+ (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
    
        for(int x = dx1; x < dx2; x++, srcix++, dstix++) {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          // Source alpha sits in the top byte. The unsigned shift keeps it in 0..255 even when the
          // sign bit is set.
          int fb = sv >>> 24;
          int dr = (dv & 0xff) * fb;
          int dg = ((dv >>> 8) & 0xff) * fb;
          int db = ((dv >>> 16) & 0xff) * fb;
          // Example: alpha 128 on channel 200 gives 25600, plus 127, /255 = 100. Alpha 255 leaves
          // the channel unchanged, and alpha 0 makes it 0.
          dr = (dr + 127) / 255;
          dg = (dg + 127) / 255;
          db = (db + 127) / 255;
          // The pixel is repacked with blue high and red low, as it was read, so the top byte is
          // written as zero.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
        }
      }
    }
  }
}
