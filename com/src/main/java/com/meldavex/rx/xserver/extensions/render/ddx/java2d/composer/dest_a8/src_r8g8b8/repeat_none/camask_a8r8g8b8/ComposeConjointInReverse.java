/*
 * Writes the reverse conjoint in result into an 8-bit alpha destination, scaling each stored alpha
 * by the coverage of an A8R8G8B8 mask's alpha. compose gets the destination bytes and mask ints,
 * uses the drawable extents when no clip is given and moves negative source offsets onto the
 * destination. It then trims each clip box to the translated source size and rewrites the pixels
 * row by row.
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

public class ComposeConjointInReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointInReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    // The stride counts bytes, one alpha byte per destination pixel.
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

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

      // Both indices restart on each row, because the destination stride and the mask width
      // differ.
      for (int y = dy1; y < dy2; ++y) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; ++x) {
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int fbDiv = (dv & 0xFF);
          // fbA is min(255, 255 × mask alpha / dest). A zero destination takes Integer.MAX_VALUE,
          // which clamps to 255, and da still comes out 0.
          int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (mv>>>24) / fbDiv));
          if (fbA > 0xFF) {
            fbA = 0xFF;
          }

          // The result is roughly min(dest, mask alpha). Destination 200 with mask alpha 100 gives
          // fbA 127 and da (25400 + 127) / 255 = 100, while destination 100 with mask alpha 200
          // stays at 100.
          int da = ((dv & 0xFF) * fbA + 0x7F)/0xFF;
          
          dstRawStorage[dstix] = (byte) da;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
