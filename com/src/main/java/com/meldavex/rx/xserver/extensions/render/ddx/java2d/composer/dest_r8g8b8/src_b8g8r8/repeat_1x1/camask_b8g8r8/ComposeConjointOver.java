/*
 * Blends one repeated source color into the destination inside the clip, channel by channel, using
 * a per-channel mask as the weight. compose reads the first source word, the mask raster
 * positioned at (dstX, dstY) and the destination storage. It then loops over clip boxes, rows and
 * columns, reading each destination pixel and storing the blend back in place.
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

/**
 * Adds the repeated source pixel, weighted by the per-channel mask, to the destination scaled by
 * the complement of the mask, clamping each channel.
 */
public class ComposeConjointOver implements IComposer {

  /**
   * Mask origin sits on destination (dstX, dstY). The mask must be int-backed for the cast in
   * compose, and its width is its row stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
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
    // red, its third byte with destination blue.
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
        // Mask coordinates are destination coordinates minus (dstX, dstY), so clip boxes must fall
        // inside the mask placed there.
        int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
          int dstValue = dstRawStorage[dstIndex];
          int maskValue = maskRawStorage[maskIndex];

          int fbDiv = 255;
          // Multiplying and dividing by fbDiv cancels exactly, so fb is the mask byte and, after
          // the next step, 255 minus it. The 0 branch is never taken.
          int fbR = (fbDiv * (maskValue & 0xff)) / fbDiv;
          int fbG = (fbDiv * ((maskValue >>> 8) & 0xff)) / fbDiv;
          int fbB = (fbDiv * ((maskValue >>> 16) & 0xff)) / fbDiv;

          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // Each channel is round((s*m + d*fb)/255). The two weights add up to 255, so the clamp
          // only guards the sum: source 200, destination 100, mask 0 gives 100.
          int dr = ((((maskValue & 0xff) * (srcValue & 0xff)) + ((((dstValue >>> 16) & 0xff) * fbR)) + 127) / 255);
          if (dr > 255) {
            dr = 255;
          }

          // Green pairs the second bytes of mask and source with destination bits 8 to 15. Mask
          // 255 leaves the source byte alone: source 40 gives (40 * 255 + 127) / 255 = 40.
          int dg = (((((maskValue >>> 8) & 0xff) * ((srcValue >>> 8) & 0xff)) + ((((dstValue >>> 8) & 0xff) * fbG)) + 127) / 255);
          if (dg > 255) {
            dg = 255;
          }

          // Blue pairs the third bytes of mask and source with the destination's low byte, which
          // reverses the source's byte order on output.
          int db = (((((maskValue >>> 16) & 0xff) * ((srcValue >>> 16) & 0xff)) + (((dstValue & 0xff) * fbB)) + 127) / 255);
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
