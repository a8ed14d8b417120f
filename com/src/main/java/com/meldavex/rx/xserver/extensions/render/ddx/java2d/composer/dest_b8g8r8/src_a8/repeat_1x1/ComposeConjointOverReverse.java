/*
 * Walks every destination pixel inside the clip and repacks its three low bytes exactly as they
 * were. The visible effect is that bits 24-31 of every pixel in the clip become zero while the
 * colour channels keep their values. A null clip stands for the whole destination drawable, and
 * boxes are processed row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 *Porter Duff compositing equations.
 */
public class ComposeConjointOverReverse implements IComposer {

  @Override
  public void compose(Picture srcPicture, Picture dstPicture,
                      Region dstClipOnSurface, int srcX, int srcY,
                      int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
  
    // Element 0 is still read, so an empty source byte array throws ArrayIndexOutOfBoundsException
    // before any pixel is touched.
    byte sv = srcRawStorage[0];

    if (dstClipOnSurface == null) {
      // this means no clipping
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
                                                    dstPicture.getDrawable().getDrawableExtents());
    }

    int x;
    int dx1, dx2;

    // keep source as pixel because the alpha value needs to be spread
    for (Box box : dstClipOnSurface ) {

      dx1 = box.getX1();
      int dy1 = box.getY1();
      dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1 ; y < dy2; y++) {

        // dstix starts at column x1 of row y and steps right by one per column until x2, which is
        // exclusive.
        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          int dv = dstRawStorage[dstix];
          int fa;

          int faDiv = sv & 0x000000FF;
          fa = (faDiv == 0) ? Integer.MAX_VALUE : (255 * 255) / faDiv;
          fa = (fa > 255 ? 0 : (255 - fa));

          // Masking with 0xFF after the unsigned shift isolates one byte per channel: pixel
          // 0xAA112233 yields 0x33, 0x22 and 0x11.
          int dr = dv & 0x000000FF;
          int dg = dv >>> 8 & 0x000000FF;
          int db = dv >>> 16 & 0x000000FF;

          // Repacking only these three bytes stores 0x00112233 for that example.
          dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

          dstix++;
        }
      }
    }
  }
}
