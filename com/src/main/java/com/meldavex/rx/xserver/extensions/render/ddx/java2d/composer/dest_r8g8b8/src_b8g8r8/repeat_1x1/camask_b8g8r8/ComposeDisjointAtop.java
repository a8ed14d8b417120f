/*
 * Blends one repeated source color into the destination inside the clip, channel by channel. It
 * weights the source by the mask byte and the destination by 255 minus it, then clamps each sum.
 * compose reads the first source word, the mask raster positioned at (dstX, dstY) and the
 * destination storage. It then loops over clip boxes, rows and columns, reading each destination
 * pixel and storing the blend back in place. The source factor takes several steps that end equal
 * to the mask byte.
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

public class ComposeDisjointAtop implements IComposer {

  /**
   * Mask origin sits on destination (dstX, dstY). The mask must be int-backed for the cast in
   * compose, and its width is its row stride.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointAtop(BufferedImage maskImage) {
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
    // Only element 0 is read, so one color covers the area. Its low byte pairs with destination
    // red in bits 16 to 23, and its third byte with the destination's low byte.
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
        // Mask coordinates are destination coordinates minus (dstX, dstY), so every clip box must
        // fall inside the mask placed there.
        int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
          int dstValue = dstRawStorage[dstIndex];
          int maskValue = maskRawStorage[maskIndex];

          int faDivisorR = maskValue & 0xff;
          int faDivisorG = (maskValue >>> 8) & 0xff;
          int faDivisorB = (maskValue >>> 16) & 0xff;

          // The numerator is 0, so any nonzero mask byte gives 0 here and fa 255 after the next
          // step. A zero byte takes the sentinel and ends as fa 0. fa is then weighted by the mask
          // byte.
          int faR = faDivisorR == 0 ? 0x7fffffff : (255 * 0) / faDivisorR;
          int faG = faDivisorG == 0 ? 0x7fffffff : (255 * 0) / faDivisorG;
          int faB = faDivisorB == 0 ? 0x7fffffff : (255 * 0) / faDivisorB;

          // After this step and the weighting below, fa equals the mask byte exactly. Mask 0 stays
          // 0, and mask 128 gives 255 * 128 / 255 = 128.
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;
          // The source term is then weighted by the mask channel.
          faR = faR * faDivisorR / 255;
          faG = faG * faDivisorG / 255;
          faB = faB * faDivisorB / 255;

          int fbDiv = 255;
          // fbDiv cancels, so fb is 255 minus the mask byte, the complement of fa.
          int fbR = (fbDiv * (255 - (maskValue & 0xff))) / fbDiv;
          int fbG = (fbDiv * (255 - ((maskValue >>> 8) & 0xff))) / fbDiv;
          int fbB = (fbDiv * (255  - ((maskValue >>> 16) & 0xff))) / fbDiv;

          // 255 minus a byte is at most 255, so these clamps leave fb unchanged.
          if (fbR > 255) { fbR = 255; }
          if (fbG > 255) { fbG = 255; }
          if (fbB > 255) { fbB = 255; }

          // The two weights add up to 255, so the clamp only guards the sum. Source 200,
          // destination 100, mask 128 gives (25600 + 12700 + 127) / 255 = 150.
          int dr = ((((srcValue & 0xff) * faR) + (((dstValue >>> 16) & 0xff) * fbR) + 127) / 255);
          if (dr > 255) {
            dr = 255;
          }

          // Green uses the second bytes of mask and source and destination bits 8 to 15. Mask 255
          // leaves only the source byte, and mask 0 only the destination byte.
          int dg = ((((srcValue >>> 8) & 0xff) * faG) + (((dstValue >>> 8) & 0xff) * fbG) + 127) / 255;
          if (dg > 255) {
            dg = 255;
          }

          // Blue uses the third bytes of mask and source with the destination's low byte.
          int db = ((((srcValue >>> 16) & 0xff) * faB) + ((dstValue & 0xff) * fbB) + 127) / 255;
          if (db > 255) {
            db = 255;
          }

          // The top byte is written as 0, and red lands in bits 16 to 23.
          dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | (db);
        }
      }
    }

  }
}
