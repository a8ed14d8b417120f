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
 * Adds the source channel scaled by the mask channel to the destination channel scaled by 255 minus
 * the mask channel.
 */
public class ComposeOver implements IComposer {

  private final BufferedImage maskImage;

  public ComposeOver (final BufferedImage maskImage) {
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
    // Access of the source image and its raw content
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();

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
      // Shifting the destination by the same amount keeps source and destination aligned.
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

        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        // The mask is addressed from the adjusted destination point.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          // source value at this pixel
          int sv = srcRawStorage[srcix];
          // destination value at this pixel
          int dv = dstRawStorage[dstix];
          // mask value at this pixel
          int mv = maskRawStorage[maskix];

          // Argb Mask -> FB -> dest_alpha == 0
          int fbR = 0xff - ((mv >>> 16) & 0xff);
          int fbG = 0xff - ((mv >>> 8) & 0xff);
          int fbB = 0xff - (mv & 0xff);

          // Result Red-Channel
          int dr = (((0xff - fbR) * (sv & 0xff)) + ((dv & 0xff) * fbR) + 0x7f) / 0xff;
          dr = dr > 255 ? 255 : dr;

          // Result Green-Channel
          int dg = (((0xff - fbG) * (sv >>> 8 & 0xff)) + ((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xff;
          dg = dg > 255 ? 255 : dg;

          // Result Blue-Channel
          int db = (((0xff - fbB) * (sv >>> 16 & 0xff)) + ((dv >>> 16 & 0xff) * fbB) + 0x7f) / 0xff;
          db = db > 255 ? 255 : db;

          // Store result Argb
          dstRawStorage[dstix] =
                  db << 16 |
                          dg << 8 |
                          dr;

          // Increment pixel offsets
          srcix++;
          dstix++;
          maskix++;
        }
      }

    }
  }
}
