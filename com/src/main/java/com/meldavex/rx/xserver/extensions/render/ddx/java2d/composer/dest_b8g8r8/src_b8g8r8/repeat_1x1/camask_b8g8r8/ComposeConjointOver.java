/*
 * Blends one source colour with the destination, per channel, using the mask as the source weight,
 * and writes the result in place. compose reads the first source pixel once. It walks each clip
 * box row by row and reads the mask pixel aligned to (dstX, dstY). Each mask channel m becomes a
 * destination weight of 255 - m, and the two terms are summed with rounding. The mask image is
 * fixed at construction.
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
 * Composer for (componentwise alpha) PictOpConjointOver
 */
public class ComposeConjointOver implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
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
    // Only the first source pixel is used, for every destination pixel.
    int sv = srcRawStorage[0];

    // getData copies the raster on each call; the image width is used as the row stride.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();


    // Prepare destination clip region
    if (dstClipOnSurface == null) {
      // A null clip means the whole drawable extent.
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
        // Mask (0,0) lines up with destination (dstX, dstY).
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        // X iteration
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int dr, dg, db;
          int fbR,fbG,fbB,fbDiv;
          int mv = maskRawStorage[maskix];

          fbDiv = 255;
          // fb first equals the mask channel. The muxer step turns it into 255 - mask, the
          // destination weight.
          fbR = ((255*(mv & 0xFF))/255);
          fbG = ((255*((mv >>> 8) & 0xFF))/255);
          fbB = ((255*((mv >>> 16) & 0xFF))/255);

          // Apply muxer - min(1, fbX) = 1 - max(0, 1 - fbX)
          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // s * mask + d * fbX, clamped
          dr = (((255 - fbR)*(sv & 0xFF) + (dv & 0xFF) * fbR + 127)/255);
          // E.g. s = 200, d = 100, mask 128: (25600 + 12700 + 127)/255 = 150.
          if(dr > 255) dr = 255;
          // The source weight 255 - fbG is the green mask value again, so source and destination
          // weights always sum to 255.
          dg = (((255 - fbG)*((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127)/255);
          if(dg > 255) dg = 255;
          db = (((255 - fbB)*((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbB + 127)/255);
          if(db > 255) db = 255;
          
          // Channels are repacked red low, blue in bits 16-23, alpha 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

          dstix++;
          // Mask and destination indices advance together, one pixel per column.
          maskix++;
        }
      }
    }

  }
}
