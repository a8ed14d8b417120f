/*
 * Clears every destination pixel inside the clip to the int value 0, regardless of the source or
 * the previous destination value. The source's first byte is still read, and a null clip widens
 * the clearing to the whole destination drawable. Boxes are filled row by row through the stride.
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
public class ComposeDisjointIn implements IComposer {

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
  
    // An empty source array throws ArrayIndexOutOfBoundsException here, before any pixel is
    // cleared.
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

        // Indexes count ints, one per pixel; the row starts at the box's left edge, and x2 is
        // exclusive.
        int dstix = y * dstStride + dx1;

        for (x = dx1; x < dx2; x++) {

          //Fa = min(1,(1 - Ab)/Ab) formula reversed
          //Fb = 0
          //Result = (Ab x Fa) x Cs;

          int fa;

          int faDiv = sv & 0x000000FF;
          fa = (faDiv == 0) ? Integer.MAX_VALUE : 0 / faDiv;
          fa = (fa > 255 ? 0 : (255 - fa));

          // All 32 bits are zeroed, including the top byte, so a pixel such as 0xFF336699 becomes
          // 0x00000000.
          dstRawStorage[dstix] = 0x00000000;

          dstix++;
        }
      }
    }
  }
}
