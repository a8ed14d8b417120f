/*
 * Scales every destination pixel inside the clip by one factor taken from the source's single
 * alpha byte, so the whole source acts as a constant alpha. compose reads that byte once, walks
 * each clip box row by row, and rewrites each 32-bit pixel in place. A null clip widens the work
 * to the whole destination drawable.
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
public class ComposeConjointOutReverse implements IComposer {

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
  
    // Only element 0 is read, so an empty source byte array throws ArrayIndexOutOfBoundsException
    // before any pixel changes.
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

        // x2 and y2 are exclusive, and the stride is counted in array elements, so dstix addresses
        // one pixel per int.
        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          //Fb = (1-Aa)
          //Fa = (1-Ab) > Ab ? 1 : (1-Ab)/Ab; This formula reversed
          //Result = (Ad x Fb) x Cd

          int dv = dstRawStorage[dstix];
       
          int fb = (sv & 0x000000FF) * 255 / 255;
          // fb ends as 255 minus the source alpha: alpha 64 gives 191, and alpha 255 gives 0.
          fb = (fb > 255) ? 0 :(255 - fb);

          // Adding 0x7F rounds the division: channel 200 with fb 191 gives (38200 + 127) / 255 =
          // 150.
          int dr =  (((dv & 0x000000FF) * fb + 0x7F) / 255);
          int dg =  (((dv >>> 8 & 0x000000FF) * fb + 0x7F) / 255) << 8;
          int db =  (((dv >>> 16 & 0x000000FF) * fb + 0x7F) / 255) << 16;

          // Only the three scaled channels are ORed together, so bits 24-31 are stored as zero.
          dstRawStorage[dstix] = (db | dg | dr);

          dstix++;
        }
      }
    }
  }
}
