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
 * ConjointAtop composer for an r8g8b8 mask. The value written depends only on fb, which is 255
 * minus the source bit times the mask byte for each channel, multiplied into the destination
 * channel with rounding.
 */
public class ComposeConjointAtop implements IComposer {

  private final BufferedImage maskImage;

  public ComposeConjointAtop(BufferedImage maskImage) {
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

    if (dstClipOnSurface == null) {
      // A null clip stands for the drawable's full extents.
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
        // The mask is anchored at (dstX, dstY) on the surface with maskStride ints per row. Clip
        // boxes must lie within it.
        int maskix = ((y-dstY)*maskStride) + (dx1-dstX);


        for (int x=dx1; x<dx2; x++) {
          int dv = dstRawStorage[dstix];
          int mv = sv * maskRawStorage[maskix];
      //-------------------------------------------------------------------------------------------------------------------------------------------
      // Operator ConjointAtop:
      //     Fa                    = Min(1, (1-Fb)/Fa)), Fb=Alpha   , Alpha only in Destination
      //     Fb                    = 1 - Alpha
      //     Composited-Pixel-Part = Destination-Pixel-Part * Fb
      //-------------------------------------------------------------------------------------------------------------------------------------------
      int faDivR = (mv >>> 16) & 0xFF;
      int faDivG = (mv >>> 8) & 0xFF;
      int faDivB = (mv) & 0xFF;

      // these should be 0 to 255 range, thus the multiplications of 255
      int faR = (faDivR == 0?Integer.MAX_VALUE:(255*255/faDivR));   // min(255, ...)
      int faG = (faDivG == 0?Integer.MAX_VALUE:(255*255/faDivG));   // min(255, ...)
      int faB = (faDivB == 0?Integer.MAX_VALUE:(255*255/faDivB));   // min(255, ...)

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
      // Dividing by fbDiv cancels the 255 multiplier, so fbR equals the mask byte: 255*200/255 =
      // 200. The product peaks at 65025, well inside int range. The lines below then give 255
      // minus the mask byte, for example 55 for 200.
      int fbDiv = 255;
      int fbR = (255*((mv >>> 16) & 0xFF))/fbDiv;   // Alpha
      int fbG = (255*((mv >>> 8) & 0xFF))/fbDiv;    // Alpha
      int fbB = (255*(mv & 0xFF))/fbDiv;            // Alpha
      fbR = (fbR > 255)?0:255-fbR;   // 1-Alpha      // max(0, ...)    0-255 for our ranges -- so, the 1 is actually 255
      fbG = (fbG > 255)?0:255-fbG;   // 1-Alpha      // max(0, ...)
      fbB = (fbB > 255)?0:255-fbB;   // 1-Alpha      // max(0, ...)

          // For a destination byte of 100 and fb of 55, 5500 + 127 = 5627, and dividing by 255
          // gives 22.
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
