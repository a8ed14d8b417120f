/*
 * Writes a blend of one source colour and the destination into a packed int surface, with a
 * separate weight for each channel taken from a mask image. compose reads the single source pixel
 * once. It then walks each box of the destination clip row by row, reads the mask pixel that lines
 * up with each destination pixel, and overwrites that destination pixel with the source scaled by
 * a factor derived from the mask channel. The mask is fixed at construction and reused by every
 * call.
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
 * Composer for (componentwise alpha) PictOpConjointOut
 */
public class ComposeConjointOut implements IComposer {

  /**
   * Must be backed by a DataBufferInt; otherwise the cast in compose throws ClassCastException.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOut(BufferedImage maskImage) {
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
    // Only the first source pixel is read, so one colour feeds every destination pixel.
    int sv = srcRawStorage[0];

    // BufferedImage.getData returns a copy of the raster, so each call copies the whole mask. The
    // index math below uses the image width as the row stride.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();


    // Prepare destination clip region
    if (dstClipOnSurface == null) {
      // With no clip, the whole drawable extent is composed.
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
        // Mask pixel (0,0) lines up with destination (dstX, dstY), so the mask is addressed by the
        // offset from that origin.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        // X iteration
        for (int x = dx1; x < dx2; x++) {
          int dr, dg, db;
          int faR,faG,faB,faDivR,faDivG,faDivB;
          int mv = maskRawStorage[maskix];

          // Red is in bits 0-7, green in 8-15 and blue in 16-23, for mask, source and destination
          // alike.
          faDivR = mv & 0xFF;
          faDivG = (mv >>> 8) & 0xFF;
          faDivB = (mv >>> 16) & 0xFF;

          // A zero channel gets Integer.MAX_VALUE, so the step below maps it to 0 without dividing
          // by zero. E.g. mask 128 gives 65025/128 = 508, which is above 255 and becomes 0; mask
          // 255 gives 255, and 255 - 255 = 0.
          faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
          faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
          faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

          // Apply muxer - min(1, faX) = 1 - max(0, 1 - faX)
          faR = faR > 255 ? 0 : 255 - faR;
          faG = faG > 255 ? 0 : 255 - faG;
          faB = faB > 255 ? 0 : 255 - faB;

          // s * faX
          dr = ((sv & 0xFF) * faR + 127)/255;
          // Adding 127 before dividing by 255 rounds the product to the nearest 8-bit value.
          dg = (((sv >>> 8) & 0xFF) * faG + 127)/255;
          db = (((sv >>> 16) & 0xFF) * faB + 127)/255;

          // The top byte is written as 0, so no alpha is stored.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          
          dstix++;
          maskix++;
        }
      }
    }

  }
}
