/*
 * Multiplies each colour byte of every destination pixel in the clip by the source's single alpha
 * byte over 255, so an opaque source keeps the destination colours and a transparent one turns
 * them black. Boxes are walked row by row, and pixels are rewritten in place, with the top byte of
 * each stored pixel set to zero. With no clip, the whole drawable's extents are used.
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
public class ComposeDisjointInReverse implements IComposer {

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
  
    // Only this byte of the source affects the result, and it is the same for every pixel.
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

        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          //Fb = min(1,(1 - As)/As) formula reversed
          //Fa = 0
          //Result = (Aa x Fb) x Cd;

          int dv = dstRawStorage[dstix];
          // (255 - a) * 255 / 255 is 255 - a, and the next line subtracts again, so fb ends equal
          // to the alpha: alpha 51 gives 204 and then 51.
          int fb = ((255 - (sv & 0x000000FF)) * 255 / 255);

          fb = (fb > 255 ? 0 : (255 - fb));

          // Alpha 51 scales channel 250 to (12750 + 127) / 255 = 50, and the 0x7F term rounds
          // rather than truncates.
          int dr =  (((dv & 0x000000FF) * fb + 0x7F) / 255);
          int dg =  (((dv >>> 8 & 0x000000FF)* fb + 0x7F) / 255);
          int db =  (((dv >>> 16 & 0x000000FF) * fb + 0x7F) / 255);

          // Packing just bytes 0-2 leaves bits 24-31 zero.
          dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

          dstix++;
        }
      }
    }
  }
}
