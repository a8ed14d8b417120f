/*
 * Writes a new 8-bit alpha into each destination pixel from one source bit and the alpha byte of a
 * 32-bit mask, ignoring the other three mask bytes. compose resolves the buffers and takes the
 * drawable's extents when no clip is given. It then walks each clip box row by row, advancing a
 * destination byte index and a mask int index together.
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
 * Conjoint-out variant. The result is the source bit times the mask alpha, weighted by 255 minus
 * the ratio of destination alpha to mask alpha.
 */
public class ComposeConjointOut implements IComposer
{
  /**
   * Must be int-backed, since compose casts its data buffer to DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeConjointOut(BufferedImage maskImage)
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

    // Only element 0 of the source is read, and its top bit is sv for every pixel.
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
        // Offsets the mask so its (0,0) falls at destination (dstX, dstY), with its width as its
        // stride.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          final int faDivA = mv >>> 24;

          // Zero mask alpha takes MAX_VALUE, so the next step sets faA to 0; the product would be
          // 0 anyway.
          int faA = faDivA == 0 ?
                         Integer.MAX_VALUE :
                         255 * (dv & 0xFF) / faDivA;

          // Whenever dv is at least the mask alpha, the ratio reaches 255 and faA is 0, so the
          // pixel becomes 0. Example sv=1, dv=50, alpha=200: the ratio is 63, faA is 192, and
          // (38400+127)/255 gives 151.
          faA = faA > 255 ? 0 : 255 - faA;

          // This is faA scaled by the mask alpha when sv=1 and 0 when sv=0, and it never
          // exceeds 255.
          int da = (sv * faDivA * faA + 127) / 255;

          dstRawStorage[dstix] = (byte) da;

          dstix++;
          maskix++;
        }
      }
    }

  }
}
