/*
 * Blends the alpha channel of an A8R8G8B8 mask into an 8-bit alpha destination with the atop rule,
 * overwriting destination bytes in place. compose gets the destination's byte storage and the
 * mask's packed int pixels. It then moves negative source offsets onto the destination and walks
 * each clip box, trimmed to the source's translated size, row by row. Source pixel values are
 * never read; the source only bounds the area that changes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtop implements IComposer {
  private final BufferedImage maskImage;

  public ComposeAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // The mask is read as one int per pixel with alpha in the top byte. Its row stride is taken as
    // the image width, so rows must be packed with no padding.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // A negative source origin is moved onto the destination. For example, srcX -3 with dstX 10
    // becomes srcX 0 and dstX 13, so the columns that lie left of the source are skipped.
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
      if (dx1 < srcX + toDestX) {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY) {
        dy1 = srcY + toDestY;
      }
      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; ++y) {
        int dstix = y * dstStride + dx1;
        // The mask is indexed relative to the destination origin. The clamps above keep dx1 >=
        // dstX and dy1 >= dstY, so this offset is never negative.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; ++x) {
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int fa = (dv & 0xFF);
          // fa is the destination alpha and fbA is the complement of the mask alpha. The sum below
          // therefore always comes to 255 × destination, and the stored alpha comes back unchanged
          // for any mask value.
          int fbA = 255 - (mv>>>24);

          // The +0x7F makes the division by 255 round to nearest. Destination 128 with mask alpha
          // 64 gives (64*128 + 128*191 + 127) / 255 = 128.
          int da = ((mv>>>24) * fa + (dv & 0xFF) * fbA + 0x7F)/0xFF;

          // The clamp keeps the byte cast in range.
          if(da>0xFF) {
            da = 0xFF;
          }

          dstRawStorage[dstix] = (byte) da;
          dstix++;
          maskix++;
        }
      }
    }
  }

}
