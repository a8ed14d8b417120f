/*
 * Clears each destination pixel inside the clip region to zero, and uses the drawable's extents
 * when the clip is null. Clip boxes are walked row by row. The surface index moves by the storage
 * stride, and a mask index moves in step, offset by (dstX, dstY). No value from the source or the
 * mask changes what is written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointOut(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // The mask width is its stride, so the mask is taken to be stored without row padding.
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          // The mask is indexed for each pixel, so an offset that reaches outside the mask array
          // throws, even though the value is not used in the write.
          int mv = maskRawStorage[maskix];

          dstRawStorage[dstix] = 0;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
