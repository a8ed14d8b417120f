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
 * Scales each destination channel by the matching mask channel times the source alpha. A mask of
 * 255 under an opaque source keeps the destination channel, and 0 clears it.
 */
public class ComposeAtopReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // getData() copies the raster on each call. The stride assumes one int per pixel and no row
    // padding.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

    if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask index is offset by dstX/dstY, so the mask must span each clip box shifted by
        // that origin.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // fb is the mask channel times the source alpha, with red in the low byte.
          int fbR = ((sa * (mv & 0xFF) + 127) / 255);
          int fbG = ((sa * ((mv >>> 8) & 0xFF) + 127) / 255);
          int fbB = ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);

          // Rounded multiply by 255. With destination 200 and mask 128 (opaque source), (25600 +
          // 127) / 255 = 100.
          int dr = (((dv & 0xFF) * fbR + 127) / 0xFF);
          int dg = ((((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF);
          int db = ((((dv >>> 16) & 0xFF) * fbB + 127) / 0xFF);
          // The top byte is always cleared.
          dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

          dstix++;
          maskix++;
        }
      }
    }
  }
}
