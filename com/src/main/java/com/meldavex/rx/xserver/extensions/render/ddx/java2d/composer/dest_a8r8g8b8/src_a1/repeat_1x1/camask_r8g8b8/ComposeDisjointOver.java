/*
 * Blends a one-bit source onto a 32-bit ARGB destination in place using disjoint-over, through a
 * mask whose red, green and blue bytes each scale their own colour channel. The source bit sv is
 * read once from the top of the source's first storage word, and that one value is used for every
 * pixel. The clip region, or the whole drawable when no clip is given, is walked box by box and
 * row by row, with the mask addressed relative to dstX and dstY. Each destination factor is
 * derived from the destination alpha and the mask, and the source contributes only to alpha.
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

public class ComposeDisjointOver
implements IComposer
{
  /**
   * Per-channel coverage stored as one packed int per pixel, with a row stride equal to its width;
   * its alpha byte is never read.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointOver(final BufferedImage maskImage)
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

    // The image must be backed by a DataBufferInt, or this cast throws.
    final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    // A null clip means the whole drawable extent is composed.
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

      int dv, mv;
      int fbDiv, fbA, fbR, fbG, fbB;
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

          fbDiv = dv >>> 24;

          // Zero destination alpha saturates every factor to 255 through the clamp below.
          // Otherwise the alpha factor is 0 with sv 1 and 255 with sv 0.
          fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * 255) / fbDiv;
          // Example: sv 1, destination alpha 128 and mask red 64 give 255*191/128 = 380, clamped to 255.
          fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 16) & 255)) / fbDiv;
          fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 8) & 255)) / fbDiv;
          fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * (mv & 255)) / fbDiv;

          if (fbA > 255) fbA = 255;
          if (fbR > 255) fbR = 255;
          if (fbG > 255) fbG = 255;
          if (fbB > 255) fbB = 255;

          // With sv 1 alpha ends as 255. With sv 0 fbA is 255 and alpha stays the destination
          // alpha. Adding 127 rounds: 255*255+127 over 255 is 255.
          da = ((255 * (sv * 255)) + ((dv >>> 24) * fbA) + 127) / 255;
          if (da > 255) da = 255;
          // Example: sv 1, an opaque destination, red 100 and mask red 64 give fbR 191 and
          // (19100+127)/255 = 75. With sv 0 every factor is 255, so each pixel is rewritten
          // unchanged.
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
