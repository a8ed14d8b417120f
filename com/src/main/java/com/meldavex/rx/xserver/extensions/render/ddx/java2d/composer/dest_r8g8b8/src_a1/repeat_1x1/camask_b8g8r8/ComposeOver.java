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
 * Over composer for a per-channel mask stored blue-green-red from bits 16-23 down to bits 0-7. Each
 * destination color channel is scaled by 255 minus the source bit times the mask byte of the same
 * color.
 */
public class ComposeOver implements IComposer {

  private final BufferedImage maskImage;

  public ComposeOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // The mask raster must be backed by ints, or this cast throws ClassCastException.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();

    // A null clip means the whole drawable is composed.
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
        // The mask origin sits at (dstX, dstY) on the surface and its rows are maskStride ints
        // apart. With dstX=10, dstY=5 and a box starting at (12, 7), the first index is
        // 2*maskStride + 2. Every clip box has to lie inside the mask, or this index leaves the
        // array.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          // Red is taken from the low mask byte and blue from bits 16-23, opposite to the
          // destination layout.
          int mv = sv * maskRawStorage[maskix];
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator Over:
      //     Fb                    = 1 - Alpha
      //     Composited-Pixel-Part = Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
          int fbR = 255 - (mv & 0xFF);
          int fbG = 255 - ((mv >>> 8) & 0xFF);
          int fbB = 255 - ((mv >>> 16) & 0xFF);

          // Adding 0x7F rounds to nearest: 200*128 = 25600, plus 127 is 25727, and dividing by 255
          // gives 100. Even 255*255 stays at 255.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          int db = ((dv & 0xFF) * fbB + 0x7F) / 255;

          // Only the three color bytes are written, so the top byte becomes zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

          dstix++;
          maskix++;

        }
      }
    }
  }
}
