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
 * ConjointAtopReverse composer for an r8g8b8 mask. Each destination channel is scaled by the source
 * bit times the matching mask byte, capped at 255.
 */
public class ComposeConjointAtopReverse implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointAtopReverse(BufferedImage maskImage) {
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

    // Null clip: the whole drawable is composed.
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
        // Surface (dstX, dstY) is mask pixel (0, 0), and rows step by maskStride. Every box must
        // sit inside the mask or the index goes out of range.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator ConjointAtopReverse:
      //     Fa                    = max(0, 1 - 1/Alpha)
      //     Fb                    = min(1, Alpha)
      //     Composited-Pixel-Part = Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
      int faDivR = (mv >>> 16) & 0xFF;
      int faDivG = (mv >>> 8) & 0xFF;
      int faDivB = (mv) & 0xFF;

      // these should be 0 to 255 range, thus the multiplications of 255
      int faR = (faDivR == 0?Integer.MAX_VALUE:(255*255/faDivR));
      int faG = (faDivG == 0?Integer.MAX_VALUE:(255*255/faDivG));
      int faB = (faDivB == 0?Integer.MAX_VALUE:(255*255/faDivB));

      faR = (faR > 255)?0:255-faR;   // max(0, ...)    0-255 for our ranges -- so, the 1 is actually 255
      faG = (faG > 255)?0:255-faG;   // max(0, ...)
      faB = (faB > 255)?0:255-faB;   // max(0, ...)

      // The 255 factor and fbDiv cancel, so fbR equals the mask byte: 255*64/255 = 64. The product
      // is at most 65025, so int arithmetic cannot overflow. The cap below keeps fb within 0..255.
      int fbDiv = 255;
      int fbR = (255*((mv >>> 16) & 0xFF))/fbDiv;   // Alpha
      int fbG = (255*((mv >>> 8) & 0xFF))/fbDiv;    // Alpha
      int fbB = (255*(mv & 0xFF))/fbDiv;            // Alpha

      // these should be min(1, ..), but we use 0-255 for our ranges -- so, the 1 is actually 255
      if (fbR > 255) {
        fbR = 255;
      }
      if (fbG > 255) {
        fbG = 255;
      }
      if (fbB > 255) {
        fbB = 255;
      }

          // For a destination byte of 200 and fb of 64, 12800 + 127 = 12927, and dividing by 255
          // gives 50.
          int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          int db = ((dv & 0xFF) * fbB + 0x7F) / 255;

          // The top byte is written as zero.
          dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

          dstix++;
          maskix++;

        }
      }
    }
  }
}
