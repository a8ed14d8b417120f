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
 * Conjoint-in variant. The result depends only on the source bit, the mask alpha and the ratio of
 * destination alpha to mask alpha.
 */
public class ComposeConjointIn implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointIn(BufferedImage maskImage)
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

    // Only the top bit of word 0 counts, so sv is 0 or 1.
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // TODO: this might be optimised by folding it into the appropriate variables later on
    final int sv = srcRawStorage[0] >>> 31;

    // The mask must be int-backed with unpadded rows, and its top byte is the alpha.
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
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          final int faDivA = mv >>> 24;

          // A mask alpha of 0 yields MAX_VALUE, which clamps to 255. Example: dv=100 and alpha=200
          // give 127.
          int faA = faDivA == 0 ?
                         Integer.MAX_VALUE :
                         255 * (dv & 0xFF) / faDivA;

          if (faA > 255)
          {
            faA = 255;
          }

          // The result is mask alpha times faA, scaled to 0..255, when sv=1 and 0 when sv=0. Both
          // factors are at most 255, so no clamp is needed.
          int da = (sv * faDivA * faA + 127) / 255;

          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }

  }
}
