/*
 * Scales each destination channel down by its mask channel and writes the result back in place;
 * the source picture is never read. compose walks each box of the destination clip row by row. For
 * each pixel it reads the mask pixel aligned to (dstX, dstY), turns each mask channel into a keep
 * factor and multiplies the destination channel by it. The mask is fixed at construction.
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
 * Composer for (componentwise alpha) PictOpConjointOutReverse
 */
public class ComposeConjointOutReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    // getData copies the raster on each call. The image width serves as the mask row stride.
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
        // Mask (0,0) is aligned with destination (dstX, dstY).
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        // X iteration
        for (int x = dx1; x < dx2; x++) {
          // The old destination value is read before it is overwritten.
          int dv = dstRawStorage[dstix];
          int dr, dg, db;
          int fbR,fbG,fbB,fbDiv;
          int mv = maskRawStorage[maskix];

          fbDiv = 255;
          // The factor starts as the mask channel itself, since 255*m/255 = m.
          fbR = ((255*(mv & 0xFF))/255);
          fbG = ((255*((mv >>> 8) & 0xFF))/255);
          fbB = ((255*((mv >>> 16) & 0xFF))/255);

          // Apply muxer - min(1, fbX) = 1 - max(0, 1 - fbX)
          fbR = fbR > 255 ? 0 : 255 - fbR;
          // This yields 255 - mask, e.g. mask 64 gives 191.
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // d * fbX
          dr = (((dv & 0xFF) * fbR + 127)/255);
          // E.g. d = 200 with factor 191 gives (38200 + 127)/255 = 150. A full mask (255) clears
          // the channel to 0; an empty mask (0) leaves it unchanged.
          dg = ((((dv >>> 8) & 0xFF) * fbG + 127)/255);
          db = ((((dv >>> 16) & 0xFF) * fbB + 127)/255);
          
          
          // Alpha byte is written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
