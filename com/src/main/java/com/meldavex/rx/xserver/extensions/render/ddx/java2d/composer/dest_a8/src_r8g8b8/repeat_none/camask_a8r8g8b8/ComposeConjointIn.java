/*
 * Computes the conjoint in result of an A8R8G8B8 mask's alpha against an 8-bit alpha destination
 * and stores it back into the destination bytes. compose gets the raw destination storage and mask
 * ints, and uses the drawable extents when no clip is given. It moves negative source offsets onto
 * the destination, then trims each clip box to the translated source size. Each pixel's new alpha
 * depends only on the mask alpha and the old destination alpha.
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

/**
 * Conjoint in onto an 8-bit alpha destination. The result is mask alpha * min(1, dest / mask
 * alpha), since the source has no alpha of its own.
 */
public class ComposeConjointIn implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointIn(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // The mask alpha sits in bits 24 to 31 of each int, and the row length is the image width.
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

    // toDestX and toDestY map source coordinates to destination ones. After the shift above, srcX
    // + toDestX is simply dstX.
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
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; ++x) {
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int faDivA = (mv>>>24);
          // A zero mask alpha takes Integer.MAX_VALUE, which clamps to 255 and avoids dividing by
          // zero. da then rounds 127 / 255 down to 0.
          int faA = (faDivA == 0 ? Integer.MAX_VALUE : 0xFF * (dv & 0xFF) / faDivA);
          if (faA > 0xFF) {
            faA = 0xFF;
          }

          // Destination 100 with mask alpha 200 gives 25500 / 200 = 127 after truncation, and da
          // (200 * 127 + 127) / 255 = 100.
          int da = ((mv>>>24) * faA + 0x7F)/0xFF;
          
          // Both factors are at most 255, and (255 × 255 + 127) / 255 is 255. So da always fits a
          // byte without the clamp that the atop composers use.
          dstRawStorage[dstix] = (byte) da;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
