/*
 * Blends one source colour with the destination, per channel, writing the clamped result in place.
 * compose reads the first source pixel once. It walks each clip box row by row and reads the mask
 * pixel aligned to (dstX, dstY). For each channel, the source factor ends up equal to the mask
 * value m and the destination factor to 255 - m. The two terms are summed with rounding. The mask
 * image is fixed at construction.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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
 * Composer for (componentwise alpha) PictOpDisjointAtop
 */
public class ComposeDisjointAtop implements IComposer {

  private final BufferedImage maskImage;

  public ComposeDisjointAtop(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Only the first source pixel is read; it is used for every destination pixel.
    int sv = srcRawStorage[0];

    // getData copies the mask raster on each call; the image width is used as the row stride.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();


    // Prepare destination clip region
    if (dstClipOnSurface == null) {
      // Without a clip, the whole drawable extent is composed.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // Perform op
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      final int dx2 = box.getX2();
      final int dy2 = box.getY2();

      // Y iteration
      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // Mask (0,0) is aligned with destination (dstX, dstY).
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        // X iteration
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int dr, dg, db, faR, faG, faB, faDivR, faDivG, faDivB, fbR, fbG, fbB, fbDiv;
          int mv = maskRawStorage[maskix];

          // Red is in bits 0-7, green in 8-15 and blue in 16-23.
          faDivR = mv & 0xFF;
          faDivG = (mv >>> 8) & 0xFF;
          faDivB = (mv >>> 16) & 0xFF;

          // Destination has no alpha channel, so (1 - dA) is 0
          faR = faDivR == 0 ? Integer.MAX_VALUE : 0/faDivR;
          // For a non-zero mask, 0/faDivX is 0, which the muxer turns into 255. A zero mask takes
          // MAX_VALUE and ends at 0.
          faG = faDivG == 0 ? Integer.MAX_VALUE : 0/faDivG;
          faB = faDivB == 0 ? Integer.MAX_VALUE : 0/faDivB;

          // Apply muxer - min(1, faX) = 1 - max(0, 1 - faX)
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;
          // The source term is then weighted by the mask channel.
          faR = faR * faDivR / 255;
          // 255*m/255 = m, so the source factor equals the mask channel, and 0 when the mask is 0.
          faG = faG * faDivG / 255;
          faB = faB * faDivB / 255;

          // fbX = 1 - mask, clamped to 1
          fbDiv = 255;
          // 255*(255 - m)/255 is simply 255 - m, which already lies in 0..255.
          fbR = ((255*(255 - (mv & 0xFF)))/255);
          fbG = ((255*(255 - ((mv >>> 8) & 0xFF)))/255);
          fbB = ((255*(255 - ((mv >>> 16) & 0xFF)))/255);

          if (fbR > 255) fbR = 255;
          if (fbG > 255) fbG = 255;
          if (fbB > 255) fbB = 255;

          // s * faX + d * fbX, clamped
          dr = ((1 * (sv & 0xFF) * faR + (dv & 0xFF) * fbR + 127) / 255);
          // E.g. s = 200, d = 100, mask 128: fa is 128 and fb is 127, so (25600 + 12700 + 127)/255
          // = 150.
          if(dr > 255) dr = 255;
          // (1*(sv >>> 8)) & 0xFF is the green byte, since * binds first. With factors m and 255 -
          // m the weights sum to 255.
          dg = (((1*(sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 127)/255);
          if(dg > 255) dg = 255;
          db = (((1*(sv >>> 16) & 0xFF) * faB + ((dv >>> 16) & 0xFF) * fbB + 127)/255);
          if(db > 255) db = 255;

          // Alpha byte is written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          dstix++;
          // Mask and destination indices step together, one pixel per column.
          maskix++;
        }
      }
    }
  }
}
