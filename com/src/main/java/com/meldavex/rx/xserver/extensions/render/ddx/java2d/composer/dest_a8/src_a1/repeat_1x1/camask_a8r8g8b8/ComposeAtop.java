/*
 * Blends an 8-bit alpha destination in place from one source bit and the alpha byte of each 32-bit
 * mask pixel. compose resolves the buffers and picks the clip boxes. It then walks each box row by
 * row, keeping a destination index and a mask index in step.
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

public class ComposeAtop implements IComposer
{
  /**
   * Read on every compose call and cast to DataBufferInt, so it must be int-backed.
   */
  private final BufferedImage maskImage;

  public ComposeAtop(BufferedImage maskImage)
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

    // Only element 0 of the source is read, and its top bit, 0 or 1, applies to every pixel.
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    // TODO: this might be optimised by folding it into the appropriate variables later on
    final int sv = srcRawStorage[0] >>> 31;

    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Using the width as stride assumes the mask rows have no padding.
    final int maskStride = maskImage.getWidth();

    // A null clip means the whole drawable.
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
        // Mask (0,0) sits at destination (dstX, dstY): with dstX=10 and dstY=5, pixel (12,7) reads
        // mask index 2*maskStride+2.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++)
        {
          final byte dv = dstRawStorage[dstix];

          final int mv = maskRawStorage[maskix];
          // The & 0xFF undoes the sign of the byte.
          final int fa = dv & 0xFF;
          // Since fa is dv, the two weights sum to 255*dv for any sv and mask alpha, so the stored
          // byte equals dv.
          final int fbA = 255 - sv * (mv >>> 24);

          // Adding 127 before dividing by 255 rounds to nearest. For sv=1, dv=200 and mask alpha
          // 100: fa=200, fbA=155, and (20000+31000+127)/255=200.
          int da = (sv * (mv >>> 24) * fa + (dv & 0xFF) * fbA + 127) / 255;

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
