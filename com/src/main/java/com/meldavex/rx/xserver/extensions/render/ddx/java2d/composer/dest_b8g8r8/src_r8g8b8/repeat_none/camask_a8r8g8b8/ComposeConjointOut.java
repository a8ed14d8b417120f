/*
 * Overwrites the clipped destination area with the source scaled by the inverse of an ARGB mask,
 * using the same origin shift, box clamping and row walk as the other composers here. The source
 * is read with red in bits 16 to 23 and written with red in the destination's low byte. Traced
 * through its integer steps, the factor for each channel comes out as zero for every mask value,
 * so every pixel written is zero.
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

public class ComposeConjointOut implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOut(BufferedImage maskImage) {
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
    // A negative source origin is moved onto the destination origin so source indexes start at
    // column or row 0.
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

      // Each box is clamped to start at the destination origin and to stop at the source's right
      // and bottom edges mapped into destination space. An empty result runs no rows.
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

          // A zero mask channel takes the large value instead of dividing by zero. For a channel
          // from 1 to 254 the quotient is at least 256 (for example, 65025 / 254 = 256), and for
          // 255 it is exactly 255.
          int faR = faDivR == 0x00 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
          int faG = faDivG == 0x00 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
          int faB = faDivB == 0x00 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

          // Any quotient above 255 gives 0, and 255 gives 255 - 255 = 0, so the factor is 0 for
          // every mask value.
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // With a zero factor, each channel result is 127 / 255 = 0.
          int dr = (   ( (srcValue >>> 16) & 0xFF) * faR + 127) / 255;
          int dg = (   ( (srcValue >>>  8) & 0xFF) * faG + 127) / 255;
          int db = (   (  srcValue         & 0xFF) * faB + 127) / 255;

          dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;

          srcIndex++;
          dstIndex++;
          maskIndex++;
        }
      }
    }
  }
}
