package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Composes into an 8-bit destination, one byte per pixel, using an int mask image indexed from
 * dstX, dstY. Only the top bit of the single source pixel is read.
 */
public class ComposeOutReverse implements IComposer
{

  private final BufferedImage maskImage;
  public ComposeOutReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture,
      Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
      int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer b = surfaceOwner.getBuffer();
    byte[] storage = (byte[]) b.getRawStorage();
    int bPixelStride = b.getStorageStride();
    final int srcTop = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

    int [] p = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int pPixelStride = maskImage.getWidth();

    // A null clip stands for the whole drawable extent.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
           dstPicture.getDrawable().getDrawableExtents());
    }
    
    for (Box b1 : dstClipOnSurface) {
      int x1 = b1.getX1();
      int y1 = b1.getY1();
      int x2 = b1.getX2();
      int y2 = b1.getY2();
      // Boxes are half-open, so row y2 and column x2 are not written.
      for (int y = y1; y < y2; y++) {
       int offset = y * bPixelStride + x1;
       int poffset = (y - dstY) * pPixelStride + (x1 - dstX);
       for (int x = x1; x < x2; x++, offset++, poffset++) {
         byte in = storage[offset];
         final int m = p[poffset];
         final int srcAlpha = srcTop * 255;
         final int inAlpha = in & 0xFF;
         // srcFactor is inAlpha times 1 minus the source alpha: a set source bit gives 0 and a byte
         // of 0, a clear one keeps the byte.
         final int srcFactor = inAlpha * (255 - srcAlpha) / 255;
         final int factor = (255 * srcFactor + 127) / 255;
         storage[offset] = (byte)factor;
       }
      }
    }
  }
}
