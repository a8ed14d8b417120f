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
 * IN_REVERSE through a per-channel r8g8b8 mask. The destination is scaled by the source bit times
 * the mask coverage; only the top bit of the single source pixel is read.
 */
public class ComposeInReverse
implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeInReverse(final BufferedImage maskImage)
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

    // The mask must be int-backed, and its stride is its width in pixels.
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
        // The mask origin is at (dstX, dstY), and clip boxes must stay inside the mask.
        maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for (x = dx1; x < dx2; ++x)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          // With sv 1 the alpha factor of 255 keeps alpha unchanged, since (a*255+127)/255 equals a for
          // 0..255. With sv 0 every factor is 0.
          fbA = 255 * sv;
          fbR = sv * ((mv >>> 16) & 255);
          fbG = sv * ((mv >>> 8) & 255);
          fbB = sv * (mv & 255);

          da = (((dv >>> 24) * fbA) + 127) / 255;
          // Example: sv 1, red 200 with mask red 128 gives (25600+127)/255 = 100.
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
