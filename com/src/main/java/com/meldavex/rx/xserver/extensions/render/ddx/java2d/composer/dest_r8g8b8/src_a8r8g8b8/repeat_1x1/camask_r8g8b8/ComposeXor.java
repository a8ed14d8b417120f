package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Implements the X-Render "Xor" operation
 *
 * TODO: OPTIMISE - Special case if opaque mask and/or mask.pixel=0x0 by using real Xor operations.
 *
 */
public class ComposeXor implements IComposer {

  private final BufferedImage maskImage;

  public ComposeXor(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    // Setup
    //
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    // Only the dest, the mask and the alpha of the 1x1 source are read. The source colour adds
    // nothing to the result, and srcX, srcY are unused.
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    // The alpha of the single source pixel scales every mask component.
    final int srcA = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

    // Implementation
    //
    if (dstClipOnSurface == null) {
      // Ensure clipping is not null
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (final Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        // Mask pixel (0,0) lines up with dest (dstX, dstY). Clip boxes must lie inside the mask at
        // that offset.
        int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
        for (int x = dx1; x < dx2; x++) {
          final int dv = dstRawStorage[dstix]; // dest value
          final int mv = maskRawStorage[maskix]; // Mask

          // Mask 0 keeps the dest channel unchanged, and mask 0xFF under an opaque source clears it
          // to 0.
          int fbR = 0xFF - srcA * ((mv >>> 16) & 0xFF) / 0xFF;
          int fbG = 0xFF - srcA * ((mv >>> 8) & 0xFF) / 0xFF;
          int fbB = 0xFF - srcA * ((mv >>> 0) & 0xFF) / 0xFF;

          // Rounds to nearest. Dest 200 with mask 0x80 under an opaque source gives (25400 + 127) /
          // 255 = 100. The result never exceeds 0xFF.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
          int db = (((dv >>> 0) & 0xFF) * fbB + 0x7F) / 0xFF;

          // Resulting dest rgba values.
          dstRawStorage[dstix] =  (dr << 16 ) | (dg << 8) | (db << 0);

          dstix++;
          maskix++;
        }
      }
    }
  }
}
