/*
 * Darkens each destination pixel, per channel, by one minus the source alpha times the
 * component-alpha mask, inside the clip region where the mapped source exists. Clipping matches
 * the other composers here: negative source offsets move to the destination, each box is trimmed
 * to the source extent in destination space, and the mask is indexed from the adjusted destination
 * origin. Each written pixel has a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Renders each pixel in the destination drawable as follows:
 * {@code Cr = DstC * (1 - (SrcA * MaskR)) }
 * {@code Cg = DstC * (1 - (SrcA * MaskG)) }
 * {@code Cb = DstC * (1 - (SrcA * MaskB)) }
 *
 */
public class ComposeConjointOutReverse implements IComposer {

  /**
   * Mask whose red, green and blue bytes give per-channel coverage; its width is used as its row
   * stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
                      int srcX, int srcY,
                      int dstX, int dstY) {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // make sure region supplied exists
    final Region region = dstClipOnSurface == null
            ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents())
            : dstClipOnSurface;

    //
    // ensure source sample point is within source drawable
    //

    if (srcX < 0) {
      // A negative source origin would index before the source data, so the shortfall shifts the
      // destination: srcX = -4, dstX = 6 become 0 and 10.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    // Far source edges, widened by the surface translation; a destination x maps to source column
    // x - toDestX.
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    // The source is one byte per pixel.
    final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();
    for (final Box box : region) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // ensure bounds intersect where the source is valid
      if (dx1 < (srcX + toDestX)) {
        dx1 = srcX + toDestX;
      }

      if (dy1 < (srcY + toDestY)) {
        dy1 = srcY + toDestY;
      }

      if (dx2 > (srcX2 + toDestX)) {
        dx2 = srcX2 + toDestX;
      }

      if (dy2 > (srcY2 + toDestY)) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        // The mask origin lines up with the adjusted destination origin, so the pixel at (dstX,
        // dstY) reads mask index 0.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

          final int dv = dstRawStorage[dstix];

          // Source alpha; it scales each mask channel below (x*y/255).
          int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
          int mv = maskRawStorage[maskix];
          // Each mask channel becomes the rounded product (sa * c + 127) / 255; sa = 255 leaves c
          // unchanged.
          mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

          int fbDiv = 0xff;

          // compute improved mask factors
          int fbR = 0xff * ((mv >>> 16) & 0xff) / fbDiv;
          int fbG = 0xff * ((mv >>> 8) & 0xff) / fbDiv;
          int fbB = 0xff * (mv & 0xff) / fbDiv;

          // Cr = DstC * (1 - (SrcA * MaskR))
          // Cg = DstC * (1 - (SrcA * MaskG))
          // Cb = DstC * (1 - (SrcA * MaskB))

          fbR = fbR > 0xff ? 0 : 0xff - fbR;
          fbG = fbG > 0xff ? 0 : 0xff - fbG;
          fbB = fbB > 0xff ? 0 : 0xff - fbB;

          // compute final pixel values
          final int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
          final int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
          final int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

          dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
        }
      }
    }
  }

}
