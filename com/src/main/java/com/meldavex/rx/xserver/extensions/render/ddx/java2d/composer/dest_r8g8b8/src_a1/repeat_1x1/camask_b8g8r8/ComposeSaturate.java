/*
 * Saturate pass for an r8g8b8 destination: each box of the destination clip is walked row by row,
 * and each destination pixel is paired with the mask pixel at the same offset from (dstX, dstY).
 * The mask word is split into per-channel values, from which clamped factors are worked out, and
 * the destination's red, green and blue are then packed back into the surface in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeSaturate implements IComposer {

  private final BufferedImage maskImage;

  public ComposeSaturate(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // The mask image must be backed by a DataBufferInt, and its width is used as the row stride,
    // so mask rows are taken as packed with no padding.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // With no clip, every pixel of the drawable's extent is visited.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    Iterator<Box> i = dstClipOnSurface.iterator();
    while (i.hasNext()) {
      Box box = i.next();
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y=dy1; y<dy2; y++) {
        int dstix = (y*dstStride) + dx1;
        // The mask origin sits at (dstX, dstY) on the surface; for example y=12, dstY=10,
        // maskStride=64, dx1=5, dstX=3 gives 2*64+2 = 130.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

       //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator Saturate:
      //     Fa                    = min(1, (1-Fb)/Fa)) , Fb = Alpha
      //     Fb                    = 1
      //     Composited-Pixel-Part = Source-Pixel-Part * Fa + Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
      int faDivR = (mv & 0xFF);
      int faDivG = ((mv >>> 8) & 0xFF);
      // Blue comes from bits 16-23 and red, above, from the low byte, matching the blue-high mask
      // layout.
      int faDivB = ((mv >>> 16) & 0xFF);

      // A zero mask channel gives Integer.MAX_VALUE, which the checks below clamp to 255; any
      // nonzero channel gives 0.
      int faR = (faDivR == 0?Integer.MAX_VALUE:(0/faDivR));
      int faG = (faDivG == 0?Integer.MAX_VALUE:(0/faDivG));
      int faB = (faDivB == 0?Integer.MAX_VALUE:(0/faDivB));

      // these should be min(1, ..), but we use 0-255 for our ranges -- so, the 1 is actually 255
      if (faR > 255) {
        faR = 255;
      }
      if (faG > 255) {
        faG = 255;
      }
      if (faB > 255) {
        faB = 255;
      }

          int dr = ((dv >>> 16) & 0xFF);
          int dg = ((dv >>> 8) & 0xFF);
          int db = (dv & 0xFF);

          // Bits 24-31 are left zero, so a pixel read as 0xFF336699 is written as 0x00336699.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

          // Both indices step together so destination and mask stay on the same column.
          dstix++;
          maskix++;

        }
      }
    }
  }
}
