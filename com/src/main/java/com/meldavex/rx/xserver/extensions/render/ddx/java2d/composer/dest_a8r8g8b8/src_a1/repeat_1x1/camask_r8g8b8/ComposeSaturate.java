/*
 * Applies saturate for a one-bit source onto a 32-bit ARGB destination in place, through a
 * per-channel mask. The clip, or the whole drawable when no clip is given, is walked box by box
 * with the mask offset by dstX and dstY, and the source bit is read once. Only alpha changes, and
 * the colour bytes are written back as read, since the source carries no colour. With sv 1 the
 * alpha sum 255*(255-a) + 255*a is 65025 for every destination alpha a, so alpha becomes 255. With
 * sv 0 alpha stays a.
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

public class ComposeSaturate
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeSaturate(final BufferedImage maskImage)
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

      int faDivA, faDivR, faDivG, faDivB;
      int faA, faR, faG, faB;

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

          // Example: sv 1 and destination alpha 100 give faA 155 and (39525+25500+127)/255 = 255.
          da = (((sv * 255) * faA) + (255 * (dv >>> 24)) + 127) / 255;
          if (da > 255) da = 255;
          dr = (dv >>> 16) & 255;
          dg = (dv >>> 8) & 255;
          db = dv & 255;

          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

          ++dstix;
          ++maskix;
        }
      }
    }

  }
}
