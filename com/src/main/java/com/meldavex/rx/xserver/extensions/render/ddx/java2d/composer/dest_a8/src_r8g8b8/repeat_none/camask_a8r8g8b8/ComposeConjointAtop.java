/*
 * Applies the conjoint atop rule between an A8R8G8B8 mask's alpha and an 8-bit alpha destination,
 * rewriting destination bytes in place. The mask acts as the source coverage, and source pixels
 * are not read. The source drawable's translated size, together with the clip, limits which
 * destination pixels change. Negative source coordinates move the destination start, and
 * destination and mask indices advance together across each trimmed row.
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

public class ComposeConjointAtop implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // getData returns a Raster covering the whole mask. The cast requires an int-backed buffer
    // that holds one packed ARGB pixel per element.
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

      for (int y = dy1; y < dy2; ++y) {
        int dstix = y * dstStride + dx1;
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        for (int x = dx1; x < dx2; ++x) {
          byte dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // The unsigned shift extracts the top byte as 0 to 255 without sign extension.
          int faDivA = (mv>>>24);
          // faA is min(255, 255 × dest / mask alpha). A zero mask alpha takes Integer.MAX_VALUE,
          // so the clamp yields 255 instead of dividing by zero.
          int faA = (faDivA == 0 ? Integer.MAX_VALUE : 0xFF * (dv & 0xFF) / faDivA);
          if (faA > 0xFF) {
            faA = 0xFF;
          }

          int fbDiv = (dv & 0xFF);
          int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (mv>>>24) / fbDiv));
          // fbA is 255 minus 255 × mask alpha / dest, or 0 once that ratio passes 255, which
          // happens when the mask alpha exceeds dest. A zero destination forces 0. For destination
          // 100 with mask alpha 200, fbA is 0, faA is 127 and da is 100.
          fbA = (fbA > 0xFF ? 0 : 0xFF - fbA);

          // Destination 200 with mask alpha 100: faA is 510, clamped to 255, and fbA is 255 - 127
          // = 128. That gives da (25500 + 25600 + 127) / 255 = 200.
          int da = ((mv>>>24) * faA + (dv & 0xFF) * fbA + 0x7F)/0xFF;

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
