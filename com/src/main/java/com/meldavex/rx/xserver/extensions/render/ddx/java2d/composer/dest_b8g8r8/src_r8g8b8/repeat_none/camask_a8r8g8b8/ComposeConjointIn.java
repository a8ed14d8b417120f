/*
 * Overwrites the clipped destination area with source pixels scaled channel by channel by an ARGB
 * mask image; the destination's old pixels are never read. compose takes the raw int arrays of
 * both buffers and of the mask. It moves a negative source origin onto the destination, clamps
 * each clip box to the source's extent, then walks each row with three running indexes. The source
 * holds red in bits 16 to 23 and the destination holds it in its low byte, so red and blue swap
 * places on the way.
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

public class ComposeConjointIn implements IComposer {
  /**
   * Mask pixels are read as ints in rows maskImage.getWidth() wide. The mask's top-left pixel
   * lines up with (dstX, dstY) after the negative-origin shift below.
   */
  private final BufferedImage maskImage;

  public ComposeConjointIn(BufferedImage maskImage) {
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

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // A negative source origin moves the destination origin by the same amount, so no source index
    // starts below column or row 0. For example, srcX = -3 and dstX = 10 give srcX = 0 and dstX =
    // 13.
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

    // toDestX and toDestY map source coordinates into destination space. The clamps below keep
    // each box between the destination origin and the source's right and bottom edges. For
    // example, dstX = 10, srcX = 0 and a source edge of 50 limit columns to 10 through 59. A box
    // left empty runs no rows.
    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
      if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
      if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
      if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

      int srcIndex;
      int dstIndex;
      int maskIndex;

      for (int y = dy1; y < dy2; y++) {
        srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
        dstIndex = y * dstStride + dx1;
        maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int srcValue = srcRawStorage[srcIndex];
          int maskValue = maskRawStorage[maskIndex];

          int faDivR = maskValue >>> 16 & 0xFF;
          int faDivG = maskValue >>> 8 & 0xFF;
          int faDivB = maskValue & 0xFF;

          // A zero mask channel takes the large value so no division by zero happens. For any
          // channel from 1 to 255, 65025 divided by it is at least 255, so after the clamp below
          // every factor is 255.
          int faR = faDivR == 0x00 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
          int faG = faDivG == 0x00 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
          int faB = faDivB == 0x00 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

          if (faR > 255) faR = 255;
          if (faG > 255) faG = 255;
          if (faB > 255) faB = 255;

          // Adding 127 before dividing by 255 rounds to nearest, so a factor of 255 passes the
          // channel through weighted by its mask channel. Source red (bits 16-23) goes to the
          // destination's low byte.
          int dr = (   ( (srcValue >>> 16) & 0xFF) * faDivR * faR / 255 + 127) / 255;
          int dg = (   ( (srcValue >>>  8) & 0xFF) * faDivG * faG / 255 + 127) / 255;
          int db = (   (  srcValue         & 0xFF) * faDivB * faB / 255 + 127) / 255;

          dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;

          srcIndex++;
          dstIndex++;
          maskIndex++;
        }
      }
    }
  }
}
