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
 * AtopReverse composer for an r8g8b8 mask. Each destination channel is scaled directly by the
 * source bit times the mask byte of the same color.
 */
public class ComposeAtopReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeAtopReverse(BufferedImage maskImage) {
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

    // Without a clip, every pixel of the drawable's extents is composed.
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
        // Surface (dstX, dstY) maps to mask pixel (0, 0). Boxes extending past the mask area index
        // outside its array.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator AtopReverse:
      //     Fa                    = 0
      //     Fb                    = Alpha
      //     Composited-Pixel-Part = Source-Pixel-Part * Fa + Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Optimization / Reduction
      //-------------------------
      //    --> Composited-Pixel-Part = Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
          int fbR = (mv >>> 16) & 0xFF;
          // fb is the mask byte itself, so 0 clears the channel and 255 keeps it.
          int fbG = ((mv >>> 8) & 0xFF);
          int fbB = (mv & 0xFF);

          // 255*128 + 127 = 32767, and dividing by 255 gives 128. A full destination channel under
          // a half mask halves.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          int db = ((dv & 0xFF) * fbB + 0x7F) / 255;

          // Only color bytes are packed, and the top byte becomes zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

          dstix++;
          maskix++;

        }
      }
    }
  }
}
