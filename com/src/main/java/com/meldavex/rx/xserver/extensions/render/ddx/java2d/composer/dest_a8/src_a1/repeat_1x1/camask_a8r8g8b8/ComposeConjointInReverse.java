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
 * Reverse conjoint-in variant. Only the source bit is read, and the destination alpha is scaled by
 * the ratio of the source alpha (source bit times mask alpha) to destination alpha.
 */
public class ComposeConjointInReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointInReverse(BufferedImage maskImage)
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

    // sv comes from the top bit of source word 0, so it is always 0 or 1.
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    final int sv = srcRawStorage[0] >>> 31;

    // Needs an int-backed mask whose stride equals its width, with alpha in the top byte.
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
        // Mask indices are offset by dstX/dstY, so clip boxes must lie within the mask at that
        // origin.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];

          final int fbDiv = (dv & 0xFF);
          // When dv is 0, MAX_VALUE clamps to 255, and the product below is then 0 anyway.
          int fbA = fbDiv == 0 ?
                         Integer.MAX_VALUE :
                         255 * sv * (mv >>> 24) / fbDiv;

          if (fbA > 255)
          {
            fbA = 255;
          }

          // fbA is at most 255, so da never exceeds dv and no clamp is needed. Example: sv=1, dv=200
          // and alpha=100 give fbA=127 and (25400+127)/255=100. With sv=0 fbA and da are 0.
          int da = ((dv & 0xFF) * fbA + 127) / 255;

          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }

  }
}
