/*
 * Blends source and destination inside the clipped area, reading the source pixel, the destination
 * pixel and the mask pixel at each position. compose moves a negative source origin onto the
 * destination and clamps each clip box to the source's extent in destination space. It then walks
 * the rows with three running indexes, with the mask's top-left pixel at the adjusted destination
 * origin. The source's low byte and the destination's bits 16 to 23 form the blue result, which is
 * written back to bits 16 to 23; green stays in bits 8 to 15 on both sides.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * the mask channel, saturating at 255. Source red pairs with the destination's low byte.
 */
public class ComposeConjointOver implements IComposer {
  /**
   * Mask rows are maskImage.getWidth() ints wide, with one ARGB pixel per int, and only the red,
   * green and blue bytes are used.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture, Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX, int srcY,
                      int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // A negative source origin moves the destination origin by the same amount. For example, srcY
    // = -2 and dstY = 5 give srcY = 0 and dstY = 7.
    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }
    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      // Columns are kept in [dstX, srcX2 + toDestX) and rows likewise, so source indexes stay
      // inside the translated source extent. A box that ends up empty runs no rows.
      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      int srcIndex;
      int dstIndex;
      int maskIndex;

      for (int y = dy1; y < dy2; y++) {
        // Each row's three starting indexes use their own strides. The inner loop then steps all
        // three by one per pixel.
        srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
        dstIndex = y * dstStride + dx1;
        maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int srcValue = srcRawStorage[srcIndex];
          int dstValue = dstRawStorage[dstIndex];
          int maskValue = maskRawStorage[maskIndex];

          int fbDiv = 255;
          // (255 * m + 127) / 255 equals m, so after the inversion below fb is 255 - m and the 0
          // branch never fires.
          int fbR = (255 * (maskValue >>> 16 & 0xFF) + 127) / 255;
          int fbG = (255 * (maskValue >>> 8 & 0xFF) + 127) / 255;
          int fbB = (255 * (maskValue & 0xFF) + 127) / 255;

          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // The source is weighted by the mask. For example, s = 100, d = 200 and m = 64 give
          // (6400 + 38200 + 127) / 255 = 175.
          int dr = (((maskValue >>> 16) & 0xFF) * ((srcValue >>> 16) & 0xFF) + ((dstValue) & 0xFF) * fbR + 127) / 255;
          // The weights sum to 255, so the sum stays within 255. For example, s = d = 200 and
          // m = 0 give 200.
          if (dr > 255) dr = 255;
          int dg = (((maskValue >>> 8) & 0xFF) * ((srcValue >>> 8) & 0xFF) + ((dstValue >>> 8) & 0xFF) * fbG + 127) / 255;
          if (dg > 255) dg = 255;
          int db = ((maskValue & 0xFF) * ((srcValue) & 0xFF) + ((dstValue >>> 16) & 0xFF) * fbB + 127) / 255;
          if (db > 255) db = 255;

          dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;

          srcIndex++;
          dstIndex++;
          maskIndex++;
        }
      }
    }
  }
}
