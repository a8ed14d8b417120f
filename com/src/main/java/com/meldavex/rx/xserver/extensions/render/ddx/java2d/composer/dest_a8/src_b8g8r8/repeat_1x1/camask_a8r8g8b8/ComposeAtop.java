/*
 * Rewrites each byte of an 8-bit alpha destination surface from the old byte and the alpha byte of
 * the matching pixel in a 32-bit mask image kept since construction. compose walks every box of
 * the destination clip, or of the whole drawable when the clip is null, row by row, and moves the
 * destination and mask indexes together. Each new value is the rounded blend of destination alpha
 * weighted by mask alpha and by its complement. Because those two weights sum to 255, every pixel
 * ends up holding its old destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * <p/>
 * Sa - alpha of the mask pixel
 * <p/>
 * Da = min(255, (Sa * Da + (255 - Sa) * Da + 127) / 255)
 */
public class ComposeAtop
    implements
    IComposer {
  /**
   * compose casts this image's raster buffer to DataBufferInt, so an image backed by any other
   * buffer type throws ClassCastException there.
   */
  private final BufferedImage maskImage;

  public ComposeAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture,
                      final Picture dstPicture,
                      Region dstClipOnSurface,
                      final int srcX,
                      final int srcY,
                      final int dstX,
                      final int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (final Box box : dstClipOnSurface) {
      final int dx1 = box.getX1();
      final int dy1 = box.getY1();
      final int dx2 = box.getX2();
      final int dy2 = box.getY2();
      int dstix;
      int maskix;
      byte dv;
      int mv;
      int fa;
      int fbA;
      int da;

      for (int y = dy1; y < dy2; y++) {
        dstix = y * dstStride + dx1;
        // Mask coordinates are destination coordinates minus (dstX, dstY), with rows maskStride
        // ints long. Every clip box must therefore lie inside the mask after that shift, or the
        // mask read goes out of bounds.
        maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          fa = dv & 255;
          // The >>> 24 shift takes the top byte of the packed int as an unsigned 0..255 alpha,
          // just as & 255 undoes Java's signed byte on the line above.
          fbA = 255 - (mv >>> 24);
          // Adding 127 before dividing by 255 rounds to nearest. Example: Da=200, Sa=0 gives
          // 51127 / 255 = 200, the destination unchanged.
          da = ((mv >>> 24) * fa + (dv & 255) * fbA + 127) / 255;
          da = da > 255 ? 255 : da;
          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
