/*
 * Combines one repeated source color with the destination per channel, using two weights from a
 * per-channel mask. The source factor works out to 0 for every mask byte, and the destination
 * factor is 255 minus the mask byte. compose reads the first source word, the mask raster
 * positioned at (dstX, dstY) and the destination storage. It then reads, blends and rewrites each
 * pixel of every clip box in place.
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

public class ComposeConjointXor implements IComposer {

  /**
   * Mask origin sits on destination (dstX, dstY). The mask must be int-backed for the cast in
   * compose, and its width is its row stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointXor(BufferedImage maskImage) {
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
    // Only element 0 is read, so one color covers the whole area. Its low byte feeds red and its
    // third byte feeds blue.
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

          // After the next step each fa is 0. Zero takes the largest int, 1 to 254 give 65025 / m
          // of at least 256, and 255 gives exactly 255, so 255 - 255 = 0.
          int faR = faDivisorR == 0 ? 0x7fffffff : (255 * 255) / faDivisorR;
          int faG = faDivisorG == 0 ? 0x7fffffff : (255 * 255) / faDivisorG;
          int faB = faDivisorB == 0 ? 0x7fffffff : (255 * 255) / faDivisorB;

          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          int fbDiv = 255;
          // fbDiv cancels, so fb is the mask byte and then 255 minus it.
          int fbR = (fbDiv * (maskValue & 0xff)) / fbDiv;
          int fbG = (fbDiv * ((maskValue >>> 8) & 0xff)) / fbDiv;
          int fbB = (fbDiv * ((maskValue >>> 16) & 0xff)) / fbDiv;

          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // Only the destination term contributes. Destination 200 with mask 128 gives (0 + 200 *
          // 127 + 127) / 255 = 100, mask 0 keeps 200, and mask 255 gives 0.
          int dr = ((((srcValue & 0xff) * faR) + (((dstValue >>> 16) & 0xff) * fbR) + 127) / 255);
          // The destination term is at most 255 * 255, so with 127 added the quotient tops out at
          // 255.
          if (dr > 255) {
            dr = 255;
          }

          int dg = ((((srcValue >>> 8) & 0xff) * faG) + (((dstValue >>> 8) & 0xff) * fbG) + 127) / 255;
          if (dg > 255) {
            dg = 255;
          }

          int db = ((((srcValue >>> 16) & 0xff) * faB) + ((dstValue & 0xff) * fbB) + 127) / 255;
          if (db > 255) {
            db = 255;
          }

          // Red goes to bits 16 to 23 and the top byte is written as 0.
          dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | (db);
        }
      }
    }
  }
}
