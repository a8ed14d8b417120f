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
 * Darkens a b8g8r8 destination by the inverse of a per-channel mask times the source alpha. Only
 * destination and mask pixels and the source alpha feed the result. A mask channel of 0 keeps the
 * destination channel, and 255 under an opaque source clears it.
 */
public class ComposeAtop implements IComposer {

  private final BufferedImage maskImage;

  public ComposeAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // BufferedImage.getData() returns a copy of the whole raster, so every call copies the mask
    // once. The stride assumes one packed int per pixel with no row padding.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

    // A null clip means the whole drawable extent is composed.
    if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // The mask is addressed relative to dstX/dstY, so it must cover every clip box shifted by
        // that origin, or the read goes out of bounds.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Red is in the low byte and blue in bits 16 to 23, in both the mask and the
          // destination.
          int fbR = 0xFF - ((sa * (mv & 0xFF) + 127) / 255);
          int fbG = 0xFF - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255);
          int fbB = 0xFF - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);

          // Adding 127 before dividing by 255 rounds to nearest. For example, 100 * 130 = 13000
          // truncates to 50, but (13000 + 127) / 255 gives 51.
          int dr = (((dv & 0xFF) * fbR + 127) / 0xFF);
          int dg = ((((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF);
          int db = ((((dv >>> 16) & 0xFF) * fbB + 127) / 0xFF);
          // The top byte is always written as 0. Each channel stays within 0 to 255 because the
          // product never exceeds 255 * 255.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
