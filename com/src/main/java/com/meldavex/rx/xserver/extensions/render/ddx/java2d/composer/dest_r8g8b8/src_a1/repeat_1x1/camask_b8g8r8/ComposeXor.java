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

/**
 * Xor composer for a mask stored blue-high and red-low. Each destination channel is multiplied by
 * 255 minus the source bit times the mask byte of the same color, and the result is divided by 255
 * with rounding.
 */
public class ComposeXor implements IComposer {

  private final BufferedImage maskImage;

  public ComposeXor(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip covers the drawable's whole extents.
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
        // The mask is aligned so that (dstX, dstY) on the surface is mask pixel (0, 0), with
        // maskStride ints per row. Clip boxes must stay within the mask.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];

       //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator Xor:
      //     Fa                    = 1 - Alpha
      //     Fb                    = 1 - Alpha
      //     Composited-Pixel-Part = Source-Pixel-Part * Fa + Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
      //-------------------------------------------
      // Optimization: Alpha only in Destination
      // --------------------------------------------------------------------------------------
      // We know that Alpha is only in the Destination, so we can re-reduce/simplify the equation
      // --------------------------------------------------------------------------------------
      // Fa                    = 1 - 0 = 1 - Fb
      // Fb                    = 1 - Alpha
      // Composited-Pixel-Part = Destination-Pixel-Part * Fb
      //-------------------------------------------

          int fbR = 255 - (mv & 0xFF);
          // fbR reads the low byte and fbB reads bits 16-23 because the mask is b8g8r8. Swapping
          // them would apply red coverage to blue. A mask byte of 255 clears the channel, and 0
          // keeps it.
          int fbG = 255 - ((mv >>> 8) & 0xFF);
          int fbB = 255 - ((mv >>> 16) & 0xFF);

          // With a zero mask byte, 100*255 + 127 = 25627, and dividing by 255 gives back 100, so
          // the channel is unchanged.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          int db = ((dv & 0xFF) * fbB + 0x7F) / 255;

          // The top byte of the pixel is written as zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

          dstix++;
          maskix++;

        }
      }
    }
  }
}
