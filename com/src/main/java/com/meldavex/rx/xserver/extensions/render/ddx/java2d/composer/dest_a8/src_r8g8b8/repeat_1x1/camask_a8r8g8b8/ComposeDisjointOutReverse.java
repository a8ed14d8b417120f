/*
 * Lowers each 8-bit destination alpha inside the clip according to the alpha of the matching mask
 * pixel, writing the result in place. compose walks every clip box row by row, or the drawable's
 * whole extents when the clip is null. It steps a destination byte index and a mask int index
 * together. The result comes out near the smaller of the destination alpha and 255 minus the mask
 * alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOutReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask is placed at dstX, dstY, so each clip box must lie inside it or the index
        // leaves the array.
        int maskix = ((y-dstY) * maskStride) +  (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int fbDiv = 0xFF & dv;
          // A zero divisor saturates the factor to 255.
          int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv >>> 24))) / fbDiv;
          if (fbA > 255) {
            fbA = 255;
          }

          // Example: dest 100 and mask alpha 200 give fbA 140, then 14127/255 = 55; the +127
          // rounds to the nearest value.
          int da = ((dv & 0xFF) * fbA + 127) / 255;
          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
