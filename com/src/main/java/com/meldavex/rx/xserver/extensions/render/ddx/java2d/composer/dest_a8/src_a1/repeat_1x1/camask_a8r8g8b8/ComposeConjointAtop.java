/*
 * Blends an 8-bit alpha destination in place from one source bit and the alpha byte of each 32-bit
 * mask pixel. compose resolves the buffers and falls back to the drawable's extents when the clip
 * is null. It then walks each clip box row by row, advancing a destination byte index and a mask
 * int index together.
 */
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
 * Conjoint variant in which both factors come from ratios of destination alpha to source alpha
 * (source bit times mask alpha) rather than fixed weights.
 */
public class ComposeConjointAtop implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointAtop(BufferedImage maskImage)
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

    // Only element 0 of the source is read, and its top bit gives sv, 0 or 1, for every pixel.
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // TODO: this might be optimised by folding it into the appropriate variables later on
    final int sv = srcRawStorage[0] >>> 31;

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
        // The mask is offset so its (0,0) falls at destination (dstX, dstY), and its width serves
        // as its stride.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          final int faDivA = mv >>> 24;

          // faA is 255*dv/maskAlpha capped at 255, and this ratio ignores sv. Zero alpha takes
          // MAX_VALUE, so the cap yields 255. Example dv=100, alpha=200: 25500/200 gives 127.
          int faA = faDivA == 0 ?
                         Integer.MAX_VALUE :
                         255 * (dv & 0xFF) / faDivA;

          // Capping first keeps MAX_VALUE out of the products below.
          if (faA > 255)
          {
            faA = 255;
          }

          final int fbDiv = (dv & 0xFF);
          // fbA starts as 255*sv*maskAlpha/dv. A zero dv takes MAX_VALUE, so the next step makes
          // fbA 0.
          int fbA = fbDiv == 0 ?
                         Integer.MAX_VALUE :
                         255 * sv * (mv >>> 24) / fbDiv;

          // A ratio above 255 weights the destination by 0, and any other ratio by 255 minus the
          // ratio, so a ratio of exactly 255 also gives 0.
          fbA = fbA > 255 ? 0 : 255 - fbA;

          // Continuing dv=100, alpha=200: the ratio 510 gives fbA=0, so with sv=1 the result is
          // (200*127+127)/255=100. With sv=0 fbA is 255 and dv is kept.
          int da = (sv * faDivA * faA + (dv & 0xFF) * fbA + 127) / 255;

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
