/*
 * Writes each destination pixel inside the clip from one source pixel whose channels are scaled by
 * factors derived from the matching bytes of a per-channel mask. compose reads the first source
 * word, the mask raster positioned at (dstX, dstY) and the destination storage. It then walks
 * every clip box row by row and writes packed pixels without reading the old destination.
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

public class ComposeConjointOut implements IComposer {

  /**
   * Mask pixel (0, 0) sits on destination (dstX, dstY), and the mask's width is used as the row
   * stride of its int data.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOut(BufferedImage maskImage) {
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
    // Only element 0 is read, so one color covers the whole area. Its low byte feeds red, the next
    // byte green and the third byte blue.
    int srcValue = srcRawStorage[0];
    // The cast requires an int-backed mask image; any other buffer type throws ClassCastException.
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
        // The mask index is the destination position minus (dstX, dstY), so the clip must lie
        // within the mask placed there.
        int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
          int maskValue = maskRawStorage[maskIndex];

          int faDivisorR = maskValue & 0xff;
          int faDivisorG = (maskValue >>> 8) & 0xff;
          int faDivisorB = (maskValue >>> 16) & 0xff;

          // After the next step each factor is 0. A zero byte takes the largest int, bytes 1 to
          // 254 give 65025 / m of at least 256, and 255 gives 255, so 255 - 255 = 0.
          int faR = faDivisorR == 0 ? 0x7fffffff : (255 * 255) / faDivisorR;
          int faG = faDivisorG == 0 ? 0x7fffffff : (255 * 255) / faDivisorG;
          int faB = faDivisorB == 0 ? 0x7fffffff : (255 * 255) / faDivisorB;

          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // With a factor of 0, each channel is 127 / 255 = 0, so every pixel in the clip is
          // written as 0.
          int dr = ((((srcValue & 0xff) * faR) + 127) / 255);
          int dg = ((((srcValue >>> 8) & 0xff) * faG + 127) / 255);
          int db = ((((srcValue >>> 16) & 0xff) * faB + 127) / 255);

          dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | (db);
        }
      }
    }
  }
}
