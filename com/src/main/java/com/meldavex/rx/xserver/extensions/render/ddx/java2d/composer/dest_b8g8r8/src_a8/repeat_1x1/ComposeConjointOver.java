/*
 * Uses only the first byte of the source as one alpha for the whole call, and darkens each
 * destination pixel inside the clip by 255 minus that alpha. Clip boxes are visited in iteration
 * order, with rows top to bottom, and pixels are rewritten in place with the top byte cleared.
 * When no clip is given, the destination drawable's extents serve as the clip.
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
public class ComposeConjointOver implements IComposer {

  @Override
  public void compose(Picture srcPicture, Picture dstPicture,
                      Region dstClipOnSurface, int srcX, int srcY,
                      int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The casts assume an int-per-pixel destination and a byte source; any other storage type
    // throws ClassCastException here.
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
  
    byte sv = srcRawStorage[0];

    // Replacing the null here lets the loops below run without any special case for an unclipped
    // call.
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

        // Each row restarts at the box's left edge, and x2 and y2 are exclusive, so a box whose x1
        // equals x2 changes nothing.
        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          //Fa = (1-Ab)
          //Fb = (1-Aa) > Aa ? 1 : (1-Aa)/Aa; This formula reversed
          //Result = Cs x Fa + (As x Fb) x Cd

          int dv = dstRawStorage[dstix];

          int fb = (sv & 0x000000FF) * 255 / 255;
          // Alpha 128 gives a factor of 127, while alpha 0 gives 255 and each channel comes back
          // unchanged, since (c x 255 + 127) / 255 equals c.
          fb = (fb > 255) ? 0 :(255 - fb);

          int dr =  (((dv & 0x000000FF) * fb + 0x7F) / 255);
          int dg =  (((dv >>> 8 & 0x000000FF) * fb + 0x7F) / 255) << 8;
          int db =  (((dv >>> 16 & 0x000000FF) * fb + 0x7F) / 255) << 16;

          // Bits 24-31 of the stored value are always zero.
          dstRawStorage[dstix] = (db | dg | dr);

          dstix++;
        }
      }
    }
  }
}
