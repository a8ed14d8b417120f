/*
 * Implements the disjoint in operator for an ARGB destination with a single-pixel RGB source and a
 * per-channel RGB mask, overwriting destination pixels in place. compose fetches the one source
 * pixel and treats a missing clip as the drawable's extents. It then visits each clip box row by
 * row, stepping the destination and mask indices together. Each colour channel becomes source
 * times mask times a factor taken from destination alpha and that mask channel. The destination
 * colour itself never enters the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {

  /**
   * Mask whose pixel at (x-dstX, y-dstY) supplies per-channel coverage for destination pixel (x,
   * y); its width serves as the row stride.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointIn(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }


  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                      int dstX, int dstY) {


    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // Only the first source pixel is used, and it is applied to every destination pixel.
    int sv = srcRawStorage[0];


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

      for (int y = dy1; y < dy2; ++y) {
        int dstix = y * dstStride + dx1;
        // Row start in the mask, offset by the destination origin (dstX, dstY).
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
          // Per channel: D = S * Fa + D * Fb, with the mask channel standing in for the source alpha
          // Disjoint in: Fa = max(1-(1-Da)/Sa, 0), Fb = 0
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate the scaling factors Fa
          int faDivA = 0xff;
          int faDivR = mv >>> 16 & 0xFF;
          int faDivG = mv >>> 8 & 0xFF;
          int faDivB = mv & 0xFF;

          int faA = 0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / 0xFF;
          // Raw quotient (1-Da)/Sa scaled to 0..255. A zero mask channel yields MAX_VALUE, so that
          // channel's factor ends up 0 below.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / faDivR);
          int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / faDivG);
          int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / faDivB);

          // Fa = max(1 - quotient, 0): for example Da=128 and mask red 200 give quotient 161, so
          // faR = 94. For alpha the quotient is exactly 255-Da, so faA equals the destination
          // alpha.
          faA = (faA > 255) ? 0 : (0xFF - faA);
          faR = (faR > 255) ? 0 : (0xFF - faR);
          faG = (faG > 255) ? 0 : (0xFF - faG);
          faB = (faB > 255) ? 0 : (0xFF - faB);


          // Fb is 0, so the alpha result is just Fa, and destination alpha passes through
          // unchanged (Da=200 stays 200).
          int da = faA;

          // Source red is multiplied by mask red with rounding, then scaled by faR. Both factors
          // are at most 255, so the result stays within 0..255 without a clamp.
          int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 0x7F) / 0xFF) * faR + 0x7F) / 0xFF;

          int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 0x7F) / 0xFF) * faG + 0x7F) / 0xFF;

          int db = ((((sv & 0xFF) * (mv & 0xFF) + 0x7F) / 0xFF) * faB + 0x7F) / 0xFF;

          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
        }
      }
    }
  }
}
