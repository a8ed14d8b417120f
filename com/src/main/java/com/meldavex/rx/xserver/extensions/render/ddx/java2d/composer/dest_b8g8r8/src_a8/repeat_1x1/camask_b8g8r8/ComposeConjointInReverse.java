/*
 * Walks each clip box row by row over the int destination surface, with a mask index that is
 * shifted so mask (0,0) meets destination (dstX, dstY). Each channel's factor is the mask channel
 * times the source's first alpha byte, rounded. That factor then scales the destination channel,
 * which is rounded again and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Scales each b8g8r8 destination channel by the matching mask channel times the source alpha. A
 * mask of 255 under an opaque source keeps the channel, and 0 clears it.
 */
public class ComposeConjointInReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointInReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // The mask rows are taken to be packed, one int per pixel, so its width serves as the stride.
    int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

    // With no clip, the whole drawable extents are composed.
    if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // With dstX 4, dstY 3 and a box at x 6 on row 3, maskix starts at 0 * maskStride + 2 = 2.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          int fbDiv = 0xFF;

          // Calculate fb
          int fbR = (0xFF * ((sa * (mv & 0xFF) + 127) / 255) / 0xFF);
          int fbG = (0xFF * ((sa * ((mv >>> 8) & 0xFF) + 127) / 255) / 0xFF);
          int fbB = (0xFF * ((sa * ((mv >>> 16) & 0xFF) + 127) / 255) / 0xFF);

          // Source alpha 255 with mask 255 gives (65025 + 127) / 255 = 255, the largest fb, so
          // every factor stays within 0..255.
          if (fbR > 0xFF) fbR = 0xFF;
          if (fbG > 0xFF) fbG = 0xFF;
          if (fbB > 0xFF) fbB = 0xFF;

          // We can't just * 0xFF / 0xFF, the result has to be rounded to the nearst integer
          int dr = (((dv & 0xFF) * fbR + 127) / 0xFF);
          // A channel of 200 with fb 100 rounds to (20000 + 127) / 255 = 78, where truncation
          // alone would also give 78; for 100 * 128, (12800 + 127) / 255 = 50 rounds, against
          // 50.19.
          int dg = ((((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF);
          int db = ((((dv >>> 16) & 0xFF) * fbB + 127) / 0xFF);
          // Red stays in the low byte and the top byte comes out zero.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
