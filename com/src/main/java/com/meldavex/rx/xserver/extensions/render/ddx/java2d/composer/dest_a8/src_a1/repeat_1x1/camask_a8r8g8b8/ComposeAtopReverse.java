package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Same pixel walk as ComposeAtop. Here the source term is weighted by 255 minus the destination
 * alpha, and the destination term by the source alpha (source bit times mask alpha).
 */
public class ComposeAtopReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeAtopReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture,
                      Picture dstPicture,
                      Region dstClipOnSurface,
                      int srcX,
                      int srcY,
                      int dstX,
                      int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();

    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

    // Only the top bit of word 0 is used, so sv is 0 or 1 for the whole call.
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // TODO: this might be optimised by folding it into the appropriate variables later on
    final int sv = srcRawStorage[0] >>> 31;

    // Needs an int-backed mask whose rows are exactly width ints long. Alpha is taken from the top
    // byte.
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      for (int y = dy1; y < dy2; y++)
      {
        int dstix = (y) * dstStride + (dx1);
        // Mask coordinates are destination coordinates minus dstX/dstY, so clip boxes must stay
        // within the mask at that offset.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          final int fa = 255 - (dv & 0xFF);
          final int fbA = sv * (mv >>> 24);

          // The +127 rounds to nearest. For sv=1, dv=200 and mask alpha 100: fa=55, fbA=100, and
          // (5500+20000+127)/255=100. With sv=0 both terms are 0.
          int da = (sv * (mv >>> 24) * fa + (dv & 0xFF) * fbA + 127) / 255;

          // The sum is at most 255*255; the clamp only guards the byte store.
          if (da > 255)
          {
            da = 255;
          }

          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }

  }
}
