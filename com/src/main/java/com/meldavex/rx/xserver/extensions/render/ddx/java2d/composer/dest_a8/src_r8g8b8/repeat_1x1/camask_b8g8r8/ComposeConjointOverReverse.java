/*
 * Rewrites each 8-bit destination pixel inside the clip region, box by box and row by row,
 * fetching the 32-bit mask word at the matching offset from dstX and dstY. The new byte is built
 * from the destination byte alone and clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOverReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // This is a copy of the mask raster, as returned by getData, and its stride is the image
    // width.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip means the whole drawable extent.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      for (int y = dy1; y < dy2; y++) {
        int dstix = y*dstStride + dx1;
        int maskix = (y-dstY)*maskStride + (dx1-dstX);
        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
          // The byte is signed, so the & 0xff below yields 0..255.
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // fa = 255 - dest
          // dest = fa + dest, clamped to 255
          int faDivA = ((255 * (dv&0xff))/ 255);
          int faA = faDivA > 255 ? 0 : 255 - faDivA;
          // faA + d sums to 255 here: 155 + 100 = 255, so the clamp is not reached.
          int da = faA + (dv&0xff);
          if (da > 255) {
            da = 255;
          }
          dstRawStorage[dstix] = (byte)da;
        }
      }
    }
  }

}
