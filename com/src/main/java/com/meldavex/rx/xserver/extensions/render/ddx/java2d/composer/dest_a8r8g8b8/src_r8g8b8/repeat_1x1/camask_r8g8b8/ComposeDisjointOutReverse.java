/*
 * Implements the disjoint out-reverse operator for an ARGB destination with a per-channel RGB
 * mask. The source picture is never read, since the source factor is zero. compose treats a
 * missing clip as the drawable extents. Then, for each pixel of every clip box, it scales the
 * destination's channels by factors built from destination alpha and the matching mask channel,
 * writing in place.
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

public class ComposeDisjointOutReverse implements IComposer {

  /**
   * Mask image, aligned so its origin sits at destination (dstX, dstY), with its width as the row
   * stride.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointOutReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }


  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                      int dstX, int dstY) {


    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();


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
        // Mask index is the destination position shifted back by the destination origin.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
          // Per channel: D = S * Fa + D * Fb, with the mask channel standing in for the source alpha
          // Disjoint out reverse: Fa = 0, Fb = min(1, (1-Sa)/Da)
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];

          // Calculate the scaling factors Fb
          int fbDiv = (dv >>> 24);
          // fbA is 0 when destination alpha is nonzero. Zero alpha gives MAX_VALUE, which the
          // clamp below turns into 255.
          int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * 0 / fbDiv);
          int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - (mv >>> 16) & 0xFF) / fbDiv);
          int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - (mv >>> 8) & 0xFF) / fbDiv);
          int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - mv & 0xFF) / fbDiv);

          // Fb = min(1, (1-Sa)/Da): any quotient above 255, or zero destination alpha, becomes a
          // full 255.
          fbA = (fbA > 255) ? 0xFF : fbA;
          fbR = (fbR > 255) ? 0xFF : fbR;
          fbG = (fbG > 255) ? 0xFF : fbG;
          fbB = (fbB > 255) ? 0xFF : fbB;

          // Alpha always ends at 0: a nonzero Da is multiplied by fbA=0, and Da=0 times 255 rounds
          // to 0.
          int da = ((((dv >>> 24)) * fbA) + 0x7F) / 0xFF;

          // With zero destination alpha the factor is 255, so (c*255+127)/255 returns the colour
          // unchanged.
          int dr = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 0xFF;

          int dg = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 0xFF;

          int db = (((dv & 0xFF) * fbB) + 0x7F) / 0xFF;


          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
        }
      }
    }
  }
}
