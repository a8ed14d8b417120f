/*
 * Scales each colour byte of every destination pixel inside the clip by the source's alpha, which
 * is read once from the first byte of the source buffer and applied to every pixel. The clip's
 * boxes are walked row by row, and pixels are overwritten in place with bits 24-31 cleared. With a
 * null clip, the whole destination drawable is processed.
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
public class ComposeDisjointAtopReverse implements IComposer {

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
    // The cast throws ClassCastException unless the source stores bytes.
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
  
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

        // Row start in int elements; x2 is exclusive.
        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          int dv = dstRawStorage[dstix];
          int fa;

          int faDiv = sv & 0x000000FF;
          fa = (faDiv == 0) ? Integer.MAX_VALUE : 0 / faDiv;

          fa = (fa > 255) ? 255 : fa;

          int fb = ((255 - (sv & 0x000000FF)) * 255 / 255);

          // The two subtractions cancel, so fb ends equal to the alpha itself: alpha 100 gives 155
          // on the earlier line and 100 here.
          fb = (fb > 255) ? 0 : (255 - fb);

          // Alpha 255 keeps each channel, alpha 0 turns the pixel black, and alpha 100 maps
          // channel 255 to (25500 + 127) / 255 = 100.
          int dr =  (((dv & 0x000000FF) * fb + 0x7F) / 255);
          int dg =  (((dv >>> 8 & 0x000000FF) * fb + 0x7F) / 255);
          int db =  (((dv >>> 16 & 0x000000FF) * fb + 0x7F) / 255);

          // The result holds three bytes, so the top byte of the stored pixel is zero.
          dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

          dstix++;
        }
      }
    }
  }
}
