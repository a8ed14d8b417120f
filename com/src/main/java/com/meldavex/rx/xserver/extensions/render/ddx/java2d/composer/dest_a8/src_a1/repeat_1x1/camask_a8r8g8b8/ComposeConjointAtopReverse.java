/*
 * Blends an 8-bit alpha destination in place from one source bit and the alpha byte of each 32-bit
 * mask pixel. The source term is weighted by 255 minus the ratio of destination alpha to mask
 * alpha, and the destination term by a capped ratio the other way. compose walks each clip box row
 * by row, or the whole drawable when the clip is null.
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

public class ComposeConjointAtopReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeConjointAtopReverse(BufferedImage maskImage)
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

    // Only element 0 of the source is read, so sv, its top bit, is the same for every pixel.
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
        // Mask (0,0) lines up with destination (dstX, dstY), and the mask width is its stride.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          final int faDivA = mv >>> 24;

          // Zero mask alpha takes MAX_VALUE, which the next step maps to faA=0, so the source term
          // vanishes.
          int faA = faDivA == 0 ?
                         Integer.MAX_VALUE :
                         255 * (dv & 0xFF) / faDivA;

          // The flip happens before any multiply, which keeps MAX_VALUE out of the products.
          // Example dv=40, alpha=200: the ratio is 51, so faA=204.
          faA = faA > 255 ? 0 : 255 - faA;

          final int fbDiv = (dv & 0xFF);
          // A zero dv takes MAX_VALUE, which is capped to 255 below. The destination term is 0
          // anyway, since dv is 0.
          int fbA = fbDiv == 0 ?
                         Integer.MAX_VALUE :
                         255 * sv * (mv >>> 24) / fbDiv;

          // Continuing dv=40, alpha=200 with sv=1: 1275 caps to 255, and (40800+10200+127)/255
          // gives 200.
          if (fbA > 255)
          {
            fbA = 255;
          }

          // For sv=1, dv=100 and alpha=50: the ratio 510 gives faA=0 and fbA=255*50/100=127, so
          // (100*127+127)/255=50. With sv=0 fbA is 0 and so is the result.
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
