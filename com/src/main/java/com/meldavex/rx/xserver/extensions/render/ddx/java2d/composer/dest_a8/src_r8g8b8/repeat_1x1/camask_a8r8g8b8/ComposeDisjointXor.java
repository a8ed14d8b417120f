/*
 * Blends each 8-bit destination alpha inside the clip with the alpha of the matching mask pixel,
 * writing the result in place. compose walks every clip box row by row, or the drawable's whole
 * extents when the clip is null. It reads one destination byte and one mask int per pixel, with
 * the mask offset by dstX and dstY. Two capped factors are formed per pixel: faA weights the mask
 * alpha by the destination's free room, and fbA weights the destination by the mask's free room.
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

public class ComposeDisjointXor implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage) {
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
        // Destination rows are one byte per pixel, stride bytes apart.
        int dstix = y * dstStride + dx1;
        int maskix = ((y-dstY) * maskStride) +  (dx1-dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Mask alpha is the divisor here; the unsigned shift keeps it in 0 to 255.
          int faDivA = mv >>> 24;
          // A zero divisor saturates the factor to 255.
          int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF))) / faDivA;
          // Cap before the mask alpha * faA below, which would overflow if it were given the
          // sentinel.
          if (faA > 255) {
            faA = 255;
          }

          // Example: dest 100 and mask alpha 200 give faA 39525/200 = 197 and fbA 140, then
          // (39400+14000+127)/255 = 209.
          int fbDiv = 0xFF & dv;
          // A zero divisor saturates the factor to 255.
          int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv >>> 24))) / fbDiv;
          if (fbA > 255) {
            fbA = 255;
          }

          // Example: mask alpha 0 and dest 100 give faA 255 and fbA 255, then
          // (0+25500+127)/255 = 100, the dest unchanged.
          int da = ((mv >>> 24) * faA + (dv & 0xFF) * fbA + 127) / 255;
          if (da > 255) {
            da = 255;
          }

          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }

    }
  }
}
