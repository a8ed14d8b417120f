/*
 * Scales each clipped destination pixel by 255 minus the matching component of a component-alpha
 * mask; the source picture is never read. The destination keeps blue in bits 16–23 and red in bits
 * 0–7, while the mask keeps red in bits 16–23. compose iterates the clip region, or the drawable
 * extents when the clip is null, and moves the destination and mask indices in step along each
 * row.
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

public class ComposeConjointOutReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(BufferedImage maskImage) {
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

    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // Each mask row is assumed to hold exactly getWidth ints, and mask pixel (0,0) sits at dstX,
    // dstY.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // With no clip, the whole drawable is composited, so the mask must be at least that large.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (int x = dx1; x < dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Per-component destination factor: 255 minus the mask component
          int fbDiv = 0xff;
          // 255 * m / 255 is exactly m, so after the next step fb becomes 255 - m and the > 0xff
          // branch is never taken.
          int fbR = (0xff * ((mv >>> 16) & 0xff)) / 0xff;
          int fbG = (0xff * ((mv >>> 8) & 0xff)) / 0xff;
          int fbB = (0xff * ((mv) & 0xff)) / 0xff;

          fbR = fbR > 0xff ? 0 : 0xff - fbR;
          fbG = fbG > 0xff ? 0 : 0xff - fbG;
          fbB = fbB > 0xff ? 0 : 0xff - fbB;

          // Example: d 200 and m 128 give (200 * 127 + 127) / 255 = 100. A mask of 0 keeps d, and
          // a mask of 255 gives 0.
          int dr = ((dv & 0xff) * fbR + 0x7f) / 0xff;
          int dg = ((dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;
          int db = ((dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;

          // Bits 24–31 of the destination are written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8)  | dr;

          dstix++;
          maskix++;
        }
      }
    }
  }

}
