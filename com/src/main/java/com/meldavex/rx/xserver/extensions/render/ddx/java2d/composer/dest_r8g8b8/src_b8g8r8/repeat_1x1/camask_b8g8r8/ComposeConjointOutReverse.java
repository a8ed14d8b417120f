/*
 * Scales each destination pixel inside the clip by the complement of a per-channel mask and reads
 * no source pixels. compose reads the mask raster positioned at (dstX, dstY) and the destination
 * storage. It then reads, scales and rewrites every pixel of each clip box in place, row by row.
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

public class ComposeConjointOutReverse implements IComposer {

  /**
   * Mask origin sits on destination (dstX, dstY). The mask must be int-backed for the cast in
   * compose, and its width serves as its row stride.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                      int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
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

          int fbDiv = 255;
          // 255 * m / 255 is exactly m, so after the next step fb is 255 - m and the 0 branch is
          // never taken.
          int fbR = (fbDiv * (maskValue & 0xff)) / 255;
          int fbG = (fbDiv * ((maskValue >>> 8) & 0xff)) / 255;
          int fbB = (fbDiv * ((maskValue >>> 16) & 0xff)) / 255;

          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // The mask's low byte scales destination red in bits 16 to 23. Destination 200 with mask
          // 128 gives (200 * 127 + 127) / 255 = 100. Mask 0 keeps the channel and mask 255 clears
          // it.
          int dr = (((((dstValue >>> 16) & 0xff) * fbR) + 127) / 255);
          int dg = (((((dstValue >>> 8) & 0xff) * fbG) + 127) / 255);
          int db = ((((dstValue & 0xff) * fbB) + 127) / 255);

          // The top byte is written as 0.
          dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | (db);
        }
      }
    }
  }
}
