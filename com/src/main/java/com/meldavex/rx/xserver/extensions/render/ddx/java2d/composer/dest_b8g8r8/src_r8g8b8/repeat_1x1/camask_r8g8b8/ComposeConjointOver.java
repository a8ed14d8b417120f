/*
 * Blends a single source colour into each clipped destination pixel, using a component-alpha mask
 * to weight the source and 255 minus the mask to weight the destination. The colour is the first
 * int of the source buffer, read with red in bits 16–23. The destination is written back with blue
 * in bits 16–23 and red in bits 0–7. compose covers every box of the clip, or of the drawable
 * extents when the clip is null, and moves the destination and mask indices together. The mask
 * must cover each of those pixels, offset by dstX, dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOver implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture,
                      Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX,
                      int srcY,
                      int dstX,
                      int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    // Only the first source pixel is read, and that one colour is blended into every destination
    // pixel.
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Repeat
    int sv = srcRawStorage[0];

    // The int-backed raster cast must succeed, and each row is assumed to hold exactly getWidth
    // ints.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = y * dstStride + dx1;
        // Mask coordinates are surface coordinates minus dstX, dstY; a box outside the mask throws
        // ArrayIndexOutOfBoundsException.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Per-component destination factor: 255 minus the mask component
          int fbDiv = 0xff;
          // 255 * m / 255 equals m, so fb ends up as 255 - m and never takes the 0 branch below.
          int fbR = (0xff * ((mv >>> 16) & 0xff)) / 0xff;
          int fbG = (0xff * ((mv >>> 8) & 0xff)) / 0xff;
          int fbB = (0xff * ((mv) & 0xff)) / 0xff;

          fbR = fbR > 0xff ? 0 : 0xff - fbR;
          fbG = fbG > 0xff ? 0 : 0xff - fbG;
          fbB = fbB > 0xff ? 0 : 0xff - fbB;

          // The source enters weighted by the mask component and the destination with 255 minus
          // the mask component. Their sum stays within 255; the clamps are kept as a guard.
          // Example: s 200, d 200 and mask 0 give (0 + 51000 + 127) / 255 = 200.
          int dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + (dv & 0xff) * fbR + 0x7f) / 0xff;
          // Example with full coverage: m 255 and s 90 give (22950 + 0 + 127) / 255 = 90, which is
          // the source alone.
          dr = dr > 0xff ? 0xff : dr;
          int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + (dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;
          dg = dg > 0xff ? 0xff : dg;
          int db = (((mv) & 0xff) * ((sv) & 0xff) + (dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;
          db = db > 0xff ? 0xff : db;

          // Channels are repacked blue high and red low, and the top byte is cleared.
          dstRawStorage[dstix] = (db << 16) | (dg << 8)  | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
