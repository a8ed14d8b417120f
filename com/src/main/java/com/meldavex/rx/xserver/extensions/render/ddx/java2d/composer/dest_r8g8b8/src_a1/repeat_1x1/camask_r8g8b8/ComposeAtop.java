/*
 * Atop pass for an r8g8b8 destination whose source is a single one-bit pixel. The source bit is
 * read once before any box is visited; then each box of the destination clip, or the drawable
 * extent when no clip is given, is walked row by row. Each destination pixel is paired with the
 * mask pixel at the same offset from (dstX, dstY), scaled per channel, and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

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

/**
 * Atop composer for an r8g8b8 mask. It reduces to multiplying each destination channel by 255 minus
 * the source bit times the matching mask byte.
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
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // The mask image must be backed by a DataBufferInt; its width serves as the row stride.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip is replaced by the whole drawable extent so the loop below always has boxes to
    // walk.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
    // channel's source alpha is sv times its mask channel.
    final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    Iterator<Box> i = dstClipOnSurface.iterator();
    while (i.hasNext()) {
      Box box = i.next();
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y=dy1; y<dy2; y++) {
        int dstix = (y*dstStride) + dx1;
        // Mask coordinates are destination coordinates minus (dstX, dstY); for example y=7,
        // dstY=4, maskStride=32, dx1=10, dstX=6 gives 3*32+4 = 100.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          // Because sv is 0 or 1, mv is either 0 or the whole mask word; with 0 every fb is 255
          // and (d*255+127)/255 returns d, e.g. 200 stays 200.
          int mv = sv * maskRawStorage[maskix];
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator Atop:
      //     Fa                    = 0
      //     Fb                    = 1 - Alpha
      //     Composited-Pixel-Part = Source-Pixel-Part * Fa + Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Optimization / Reduction
      //-------------------------
      //     --> Composited-Pixel-Part = Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
          int fbR = 255 - ((mv >>> 16) & 0xFF);
          int fbG = 255 - ((mv >>> 8) & 0xFF);
          // Blue is the low byte and red, above, is bits 16-23, following the r8g8b8 mask layout.
          int fbB = 255 - (mv & 0xFF);

          // Adding 0x7F before dividing rounds to nearest: d=200 with mask byte 128 gives fb=127,
          // and (25400+127)/255 = 100.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          int db = ((dv & 0xFF) * fbB + 0x7F) / 255;

          // The packed result has bits 24-31 zero, whatever the destination held there.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

          // Both indices advance together so each destination pixel keeps its matching mask pixel.
          dstix++;
          maskix++;

        }
      }
    }
  }
}
