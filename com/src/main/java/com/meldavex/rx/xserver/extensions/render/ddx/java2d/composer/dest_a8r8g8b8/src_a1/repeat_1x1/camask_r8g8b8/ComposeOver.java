/*
 * Composites a one-bit source over a 32-bit ARGB destination in place, through a mask whose red,
 * green and blue bytes each weigh their own channel. The source bit is read once, and the clip, or
 * the whole drawable when no clip is given, is walked box by box with the mask offset by dstX and
 * dstY. No division is needed: each destination factor is 255 minus sv times the matching mask
 * byte. So sv 0 rewrites every pixel unchanged, while sv 1 sets alpha to 255 and darkens each
 * colour by its mask byte.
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

public class ComposeOver
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeOver(final BufferedImage maskImage)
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

    // The image must be backed by a DataBufferInt, or the cast throws; its stride is its width and
    // its alpha byte is ignored.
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

      int fbA, fbR, fbG, fbB;
      int da, dr, dg, db;

      int dv, mv;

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

          // With sv 1 the destination keeps none of its alpha, so the result alpha comes only
          // from the source bit. With sv 0 it keeps all of it.
          fbA = 255 - 255 * sv;
          // Example: sv 1, destination red 200 with mask red 64 gives (200*191+127)/255 = 150.
          fbR = 255 - sv * ((mv >>> 16) & 255);
          // Green and blue follow red: with sv 1, a mask byte of 255 gives factor 0 and clears
          // that channel to (0+127)/255 = 0.
          fbG = 255 - sv * ((mv >>> 8) & 255);
          fbB = 255 - sv * (mv & 255);

          // sv 1 gives (65025+127)/255 = 255, and sv 0 keeps the destination alpha.
          da = ((255 * (sv * 255)) + ((dv >>> 24) * fbA) + 127) / 255;
          // Because sv is only 0 or 1, the sum tops out at 255*255+127, so this clamp leaves da as
          // it is.
          if (da > 255) da = 255;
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
