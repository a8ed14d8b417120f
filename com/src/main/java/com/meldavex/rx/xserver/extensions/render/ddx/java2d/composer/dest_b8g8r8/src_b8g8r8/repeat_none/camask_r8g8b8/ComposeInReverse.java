package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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
 * Scales each destination channel by the matching mask channel. The source pixels are never read;
 * only the source size bounds the area written.
 */
public class ComposeInReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeInReverse (final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose (
          final Picture srcPicture,
          final Picture dstPicture,
          Region dstClipOnSurface,
          int srcX, int srcY,
          int dstX, int dstY) {
    // the target surface
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    // the mask image
    final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // The mask stride is its width, so mask rows are read as tightly packed ints.
    final int maskStride = maskImage.getWidth();

    // Destination clipping will be used if supplied. Otherwise a compositing region is created from the destination
    // picture
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Calculate the "left upper" position of the source point
    // in relation to the destination point
    if (srcX < 0) {
      // Shifting the destination by the same amount keeps the source bounds and the destination
      // aligned.
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    // calculate the maximum bounds of the source
    final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // pre-calculate the destination to source offset
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Ensure that only the source will be composed and not every bit that may be outside
      dx1 = dx1 < srcX + toDestX ? srcX + toDestX : dx1;
      dy1 = dy1 < srcY + toDestY ? srcY + toDestY : dy1;
      dx2 = dx2 > srcX2 + toDestX ? srcX2 + toDestX : dx2;
      dy2 = dy2 > srcY2 + toDestY ? srcY2 + toDestY : dy2;

      for (int y = dy1; y < dy2; y++) {

        int dstix = y * dstStride + dx1;
        // The mask is addressed from the adjusted destination point.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          // destination value at this pixel
          int dv = dstRawStorage[dstix];
          // mask value at this pixel
          int mv = maskRawStorage[maskix];

          // Argb Mask -> FB -> dest_alpha == 1
          int fbR = (mv >>> 16) & 0xff;
          int fbG = (mv >>> 8) & 0xff;
          int fbB = mv & 0xff;

          // Result Red-Channel
          int dr = ((dv & 0xff) * fbR + 0x7f) / 0xff;

          // Result Green-Channel
          int dg = ((dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;

          // Result Blue-Channel
          int db = ((dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;

          // Store result Argb
          dstRawStorage[dstix] =
                  db << 16 |
                          dg << 8 |
                          dr;

          // Increment pixel offsets
          dstix++;
          maskix++;
        }
      }

    }
  }
}
