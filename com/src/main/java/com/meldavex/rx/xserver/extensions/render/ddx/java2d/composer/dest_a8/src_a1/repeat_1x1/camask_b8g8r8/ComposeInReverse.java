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
 * Composes into an 8-bit destination, one byte per pixel at y * stride + x, using an int mask
 * image. Only the top bit of the single source pixel is read.
 */
public class ComposeInReverse implements IComposer
{
  private final BufferedImage maskImage;
  public ComposeInReverse(BufferedImage maskImage)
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
    final int srcAlpha = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

    int [] p = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int pPixelStride = maskImage.getWidth();

    // With no clip region, the whole drawable extent is composed.
    if (dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
           dstPicture.getDrawable().getDrawableExtents());
    }

    for (Box b1 : dstClipOnSurface) {
      int x1 = b1.getX1();
      int y1 = b1.getY1();
      int x2 = b1.getX2();
      int y2 = b1.getY2();
      for (int y = y1; y < y2; y++) {
       int offset = y * bPixelStride + x1;
       // The mask is indexed from the dstX, dstY origin, so it must cover every clip box from that
       // origin or the index falls outside p.
       int poffset = (y - dstY) * pPixelStride + (x1 - dstX);
       for (int x = x1; x < x2; x++, offset++, poffset++) {
         byte xor = storage[offset];
         final int m = p[poffset];
         final int xorAlpha = xor & 0xFF;
         final int srcFactor = (255 * srcAlpha);
         // (a * 255 + 127) / 255 equals a for every a from 0 to 255. For example, 200 gives 51127
         // / 255 = 200, so with a set source bit each byte is stored back unchanged; a clear one gives 0.
         final int factor = (xorAlpha * srcFactor + 127) / 255;
         storage[offset] = (byte)factor;
       }
      }
    }
  }
}
