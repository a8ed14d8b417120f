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

/**
 * OUT_REVERSE through a per-channel r8g8b8 mask. Destination colours are scaled by 255 minus the
 * source bit times each mask channel; only the top bit of the single source pixel is read.
 */
public class ComposeOutReverse
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeOutReverse(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
                      final int srcY, final int dstX, final int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

    final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    // The mask is read as int pixels with a stride equal to its width.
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
        // The mask origin is at (dstX, dstY), and clip boxes must stay inside the mask.
        maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (x = dx1; x < dx2; ++x)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          // With sv 1 the alpha factor of 0 makes every written alpha 127/255 = 0; sv 0 keeps it.
          fbA = 255 - 255 * sv;
          // With sv 1, mask 255 clears a channel. Mask 0 keeps it, for example (200*255+127)/255 = 200.
          fbR = 255 - sv * ((mv >>> 16) & 255);
          fbG = 255 - sv * ((mv >>> 8) & 255);
          fbB = 255 - sv * (mv & 255);

          da = (((dv >>> 24) * fbA) + 127) / 255;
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
