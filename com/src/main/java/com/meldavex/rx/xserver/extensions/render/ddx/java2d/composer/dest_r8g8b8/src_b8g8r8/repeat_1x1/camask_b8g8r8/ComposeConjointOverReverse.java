/*
 * Rewrites each destination pixel inside the clip from its own channels plus a source term whose
 * factor comes from a per-channel mask. As traced in the loop, that factor is 0 for every mask
 * byte, so each channel comes back unchanged and the top byte is cleared. compose takes the first
 * source word, the mask raster positioned at (dstX, dstY) and the destination storage. It then
 * walks the clip boxes row by row, in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {

  /**
   * Mask origin sits on destination (dstX, dstY). The mask must be int-backed for the cast in
   * compose, and its width is its row stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOverReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Only element 0 is read, so one color stands for the whole source.
    int srcValue = srcRawStorage[0];
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip is replaced by a region over the drawable's extents.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstIndex = y * dstStride + dx1;
        // Mask coordinates are destination coordinates minus (dstX, dstY).
        int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
          int dstValue = dstRawStorage[dstIndex];
          int maskValue = maskRawStorage[maskIndex];

          int faDivisorR = maskValue & 0xff;
          int faDivisorG = (maskValue >>> 8) & 0xff;
          int faDivisorB = (maskValue >>> 16) & 0xff;

          // Every byte ends as a factor of 0 after the next step. Zero takes the largest int, 1 to
          // 254 give 65025 / m of at least 256, and 255 gives 255, which becomes 255 - 255.
          int faR = faDivisorR == 0 ? 0x7fffffff : (255 * 255) / faDivisorR;
          int faG = faDivisorG == 0 ? 0x7fffffff : (255 * 255) / faDivisorG;
          int faB = faDivisorB == 0 ? 0x7fffffff : (255 * 255) / faDivisorB;

          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // With fa at 0, red is (255 * d + 127) / 255, which returns d exactly because 127 is
          // below 255. Destination 200 gives 51127 / 255 = 200.
          int dr = (((((srcValue & 0xff) * faR) + (255 * ((dstValue >>> 16) & 0xff)) + 127) / 255));
          // d is at most 255, so the sum stays at or below 65152 and the quotient stays at or
          // below 255.
          if (dr > 255) {
            dr = 255;
          }

          int dg = (((((srcValue >>> 8) & 0xff) * faG) + (255 * ((dstValue >>> 8) & 0xff)) + 127) / 255);
          if (dg > 255) {
            dg = 255;
          }

          int db = ((((srcValue >>> 16) & 0xff) * faB + (255 * (dstValue & 0xff)) + 127) / 255);
          if (db > 255) {
            db = 255;
          }

          // The channels are repacked with the top byte set to 0.
          dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | (db);
        }
      }
    }
  }
}
