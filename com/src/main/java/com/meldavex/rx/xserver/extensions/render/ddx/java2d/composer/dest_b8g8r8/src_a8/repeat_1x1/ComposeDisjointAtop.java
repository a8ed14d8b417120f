/*
 * Keeps each destination pixel inside the clip in proportion to how transparent the source is. The
 * source's first byte is one alpha for the whole call, and every colour byte is scaled by 255
 * minus it. Pixels are rewritten in place box by box and row by row, with the top byte stored as
 * zero. A null clip is replaced by a region over the whole destination drawable.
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
public class ComposeDisjointAtop implements IComposer {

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
    // A source whose storage is not a byte array throws ClassCastException here, before any pixel
    // is written.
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

        // y * stride + x1 addresses the first pixel of the row, and a box reaching past the
        // buffer's end throws ArrayIndexOutOfBoundsException part way through the fill.
        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          //Fa = (1 - Ab) > Ab ? 1 : (1 - Ab)/Ab; formula reversed
          //Fb = (1 - Aa)
          //Result = (Aa x Fa) x Cs + (Ab x Fb) x Cd;

          int dv = dstRawStorage[dstix];
          int fa;
          int faDiv = sv & 0x000000FF;
          fa = (faDiv == 0) ? Integer.MAX_VALUE : 0 / faDiv;
          fa = (fa > 255 ? 0 : (255 - fa));

          // Traced for alpha 30: (255 - 30) * 255 / 255 = 225.
          int fb = ((255 - (sv & 0x000000FF)) * 255 / 255);

          fb = (fb > 255) ? 255 : fb;

          // With alpha 0 the factor is 255 and (c x 255 + 127) / 255 returns c exactly, so a fully
          // transparent source leaves the destination colours as they were.
          int dr =  (((dv & 0x000000FF) * fb + 0x7F) / 255);
          int dg =  (((dv >>> 8 & 0x000000FF) * fb + 0x7F) / 255);
          int db =  (((dv >>> 16 & 0x000000FF) * fb + 0x7F) / 255);

          // Only bytes 0-2 are packed, so the top byte becomes zero.
          dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

          dstix++;
        }
      }
    }
  }
}
