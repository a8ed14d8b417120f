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
 * Per-channel composer on a b8g8r8 destination. The written value is the destination scaled by 255
 * minus the mask channel times the source alpha, rounded.
 */
public class ComposeConjointAtop implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // getData() copies the mask raster on every call. The stride assumes packed ints without row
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
        // The mask is indexed relative to dstX/dstY and must cover each clip box moved by that
        // origin.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate fa
          int faDivR = mv & 0xFF;
          int faDivG = (mv >>> 8) & 0xFF;
          int faDivB = (mv >>> 16) & 0xFF;

          // Mask channels are at most 255, so the quotient is never below 255. For example, 65025
          // / 128 = 508. A zero channel takes MAX_VALUE, which sidesteps the divide by zero, and
          // the cap below then always leaves 255.
          int faR = (faDivR == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivR);
          int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivG);
          int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivB);

          if (faR > 0xFF) faR = 0xFF;
          if (faG > 0xFF) faG = 0xFF;
          if (faB > 0xFF) faB = 0xFF;

          int fbDiv = 0xFF;

          // Calculate fb

          int fbR = (0xFF * ((sa * (mv & 0xFF) + 127) / 255) / 0xFF);
          int fbG = (0xFF * ((sa * ((mv >>> 8) & 0xFF) + 127) / 255) / 0xFF);
          int fbB = (0xFF * ((sa * ((mv >>> 16) & 0xFF) + 127) / 255) / 0xFF);

          // Because fb is at most 255, this always takes 255 - m, m being the mask times the
          // source alpha. A mask of 255 under an opaque source clears the channel, and 0 keeps it.
          fbR = (fbR > 0xFF) ? 0 : (0xFF - fbR);
          fbG = (fbG > 0xFF) ? 0 : (0xFF - fbG);
          fbB = (fbB > 0xFF) ? 0 : (0xFF - fbB);

          // We can't just * 0xFF / 0xFF, the result has to be rounded to the nearst integer
          int dr = (((dv & 0xFF) * fbR + 127) / 0xFF);
          int dg = ((((dv >>> 8) & 0xFF) * fbG + 127) / 0xFF);
          int db = ((((dv >>> 16) & 0xFF) * fbB + 127) / 0xFF);
          // The top byte is always written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
