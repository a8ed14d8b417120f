/*
 * Implements the disjoint atop-reverse Render operator for an ARGB destination, a single-pixel
 * repeating RGB source and a per-channel RGB mask, writing results straight into the destination's
 * int pixel array. compose reads the one source pixel once. It then walks every box of the
 * destination clip row by row, pairing each destination pixel with the mask pixel at the same
 * offset from (dstX, dstY). Each mask channel stands in for the source alpha of its colour
 * channel, so red, green and blue get their own factors per pixel. The alpha factor is computed as
 * if the source alpha were 255.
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

public class ComposeDisjointAtopReverse implements IComposer {

  /**
   * Mask pixels use the image width as the row stride and are aligned so that mask (0,0) falls on
   * destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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
    // The source repeats a single pixel, so only element 0 is read, and it is reused for every
    // destination pixel.
    int sv = srcRawStorage[0];


    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();


    // With no clip given, the whole drawable extent is composed.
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
        // Mask position is the destination position minus (dstX, dstY), so every clip box must
        // fall inside the mask for the index to stay in the array.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
          // Per channel: D = S * Fa + D * Fb, with the mask channel standing in for the source alpha
          // Disjoint atop reverse: Fa = min(1, (1-Da)/Sa), Fb = max(1-(1-Sa)/Da, 0)
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate the scaling factors Fa
          int faDivA = 0xff;
          int faDivR = mv >>> 16 & 0xFF;
          int faDivG = mv >>> 8 & 0xFF;
          int faDivB = mv & 0xFF;

          int faA = 0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / 0xFF;
          // Fa = min(1, (1-Da)/Sa) in 0..255 units: for example Da=128 and mask red 200 give
          // 255*127/200 = 161. A zero mask channel yields MAX_VALUE, which the clamp below turns
          // into 255.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / faDivR);
          int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / faDivG);
          int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - ((dv >>> 24) & 0xFF)) / faDivB);

          faA = (faA > 255) ? 0xFF : faA;
          faR = (faR > 255) ? 0xFF : faR;
          faG = (faG > 255) ? 0xFF : faG;
          faB = (faB > 255) ? 0xFF : faB;


          // Calculate the scaling factors Fb
          int fbDiv = (dv >>> 24);
          // The alpha quotient is either 0 or MAX_VALUE, so after the mapping below fbA is 255
          // when destination alpha is nonzero and 0 when it is zero.
          int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * 0 / fbDiv);
          int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - (mv >>> 16) & 0xFF) / fbDiv);
          int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - (mv >>> 8) & 0xFF) / fbDiv);
          int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - mv & 0xFF) / fbDiv);

          // A quotient above 255 means (1-Sa)/Da exceeds 1, so the factor becomes 0; otherwise Fb
          // is 255 minus the quotient. Zero destination alpha always gives 0.
          fbA = fbA > 255 ? 0 : (0xFF - fbA);
          fbR = fbR > 255 ? 0 : (0xFF - fbR);
          fbG = fbG > 255 ? 0 : (0xFF - fbG);
          fbB = fbB > 255 ? 0 : (0xFF - fbB);


          // Works out to 255 for every destination alpha. For example, Da=128 gives faA=127 and
          // fbA=255, so (255*127+128*255+127)/255 = 255. Da=0 gives faA=255 and fbA=0, which is
          // also 255.
          int da = ((0xFF * faA) + (((dv >>> 24)) * fbA) + 0x7F) / 0xFF;
          da = da > 255 ? 255 : da;

          // Source red is first multiplied by mask red with rounding ((200*128+127)/255 = 100).
          // That is weighted by faR and added to destination red weighted by fbR. The sum can
          // reach 510, hence the clamp.
          int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 0x7F) / 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
          dr = dr > 255 ? 255 : dr;

          int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 0x7F) / 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
          dg = dg > 255 ? 255 : dg;

          int db = ((((sv & 0xFF) * (mv & 0xFF) + 0x7F) / 0xFF) * faB + (dv & 0xFF) * fbB + 0x7F) / 0xFF;
          db = db > 255 ? 255 : db;

          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
        }
      }
    }
  }
}
