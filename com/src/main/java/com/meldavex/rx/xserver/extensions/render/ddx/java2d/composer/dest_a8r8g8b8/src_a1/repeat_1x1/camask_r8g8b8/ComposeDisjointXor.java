/*
 * Blends a one-bit source onto a 32-bit ARGB destination in place using disjoint-xor, through a
 * mask whose red, green and blue bytes each weigh their own channel. The source bit is read once,
 * and the clip, or the whole drawable when no clip is given, is walked box by box with the mask
 * offset by dstX and dstY. Two factor sets are built per pixel. The fa set is the destination's
 * missing alpha over the mask coverage, and the fb set is the source bit times the mask over the
 * destination alpha. Each factor is clamped to 255, and a zero divisor forces it to 255. Alpha
 * mixes both sets, and the colours are the destination scaled by fb, because the source carries no
 * colour.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeDisjointXor(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
                      final int srcY, final int dstX, final int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    // 1x1 repeating a1 source: its only pixel is the top bit of the first word
    final int sv = srcRawStorage[0] >>> 31;

    final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (final Box box : dstClipOnSurface)
    {
      int dstix, maskix;
      int x, y;
      final int dx1 = box.getX1(), dy1 = box.getY1();
      final int dx2 = box.getX2(), dy2 = box.getY2();

      int faA, faR, faG, faB, fbA, fbR, fbG, fbB;
      int faDivA, faDivR, faDivG, faDivB, fbDivA, fbDivR, fbDivG, fbDivB;

      int dv, mv;
      int da, dr, dg, db;

      for (y = dy1; y < dy2; ++y)
      {
        dstix = (y * dstStride) + dx1;
        // The mask pixel for destination (x, y) is at (x - dstX, y - dstY), so every clip box must
        // lie inside the mask placed at dstX, dstY, or the index leaves the array.
        maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (x = dx1; x < dx2; ++x)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          // A fixed divisor of 255 makes faA exactly 255 minus the destination alpha, so its clamp
          // never changes it.
          faDivA = 255;
          faDivR = (mv >>> 16) & 255;
          faDivG = (mv >>> 8) & 255;
          faDivB = mv & 255;

          faA = 255 * (255 - (dv >>> 24)) / faDivA;
          // A zero mask channel would divide by zero, so MAX_VALUE forces the clamp to 255.
          // Example: destination alpha 200 and mask red 100 give 255*55/100 = 140.
          faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
          faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
          faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

          if (faA > 255) faA = 255;
          if (faR > 255) faR = 255;
          if (faG > 255) faG = 255;
          if (faB > 255) faB = 255;

          // Every fb divisor is the destination alpha, so a transparent destination takes the path
          // to 255 in all four factors.
          fbDivA = dv >>> 24;
          fbDivR = dv >>> 24;
          fbDivG = dv >>> 24;
          fbDivB = dv >>> 24;

          fbA = fbDivA == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * 255) / fbDivA;
          fbR = fbDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 16) & 255)) / fbDivR;
          fbG = fbDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 8) & 255)) / fbDivG;
          fbB = fbDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * (mv & 255)) / fbDivB;

          if (fbA > 255) fbA = 255;
          if (fbR > 255) fbR = 255;
          if (fbG > 255) fbG = 255;
          if (fbB > 255) fbB = 255;

          // Example: sv 1 and destination alpha 55 give faA 200 and alpha (255*200+127)/255 = 200.
          // With sv 0 fbA is 255 and the alpha stays the destination alpha.
          da = (((sv * 255) * faA) + ((dv >>> 24) * fbA) + 127) / 255;
          if (da > 255) da = 255;
          // Example: sv 1, an opaque destination and mask red 255 give fbR 0, so red becomes 0.
          // Alpha also becomes 0, because faA and fbA are both 0. With destination alpha 55 and
          // mask red 128, fbR is 255*127/55 = 588, clamped to 255, so red is kept.
          dr = (((dv >>> 16) & 255) * fbR + 127) / 255;
          dg = (((dv >>> 8) & 255) * fbG + 127) / 255;
          db = ((dv & 255) * fbB + 127) / 255;

          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

          ++dstix;
          ++maskix;
        }
      }
    }

  }
}
