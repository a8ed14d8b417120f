/*
 * Scales each 8-bit destination alpha inside the clip by the alpha of the matching mask pixel,
 * writing the result in place. compose walks every clip box row by row, or the drawable's whole
 * extents when the clip is null. It pairs each destination byte with the mask int at the same
 * position, offset by dstX and dstY. A mask alpha of 255 keeps the destination and a mask alpha of
 * 0 clears it.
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

public class ComposeInReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeInReverse(BufferedImage maskImage) {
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
        int maskix = ((y-dstY) * maskStride) +  (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          // The signed byte is masked with 0xFF where it is used.
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int fbA = mv >>> 24;

          // Example: dest 200 and mask alpha 128 give (25600+127)/255 = 100; the product stays at
          // most 65025, so the result fits in a byte.
          int da = ((dv & 0xFF) * fbA + 127) / 255;
          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
