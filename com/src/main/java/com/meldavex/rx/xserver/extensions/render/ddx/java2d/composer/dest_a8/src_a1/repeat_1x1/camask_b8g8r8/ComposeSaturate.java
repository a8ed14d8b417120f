/*
 * Adds the top-bit alpha of a single source pixel to each byte of an 8-bit alpha destination, in
 * place within a clip region, limited by the room left above the old byte: a set bit lifts each
 * byte to 255 and a clear bit keeps it. A null clip covers the whole drawable, and destination and
 * mask offsets advance together per pixel.
 */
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

public class ComposeSaturate implements IComposer
{
  private final BufferedImage maskImage;
  public ComposeSaturate(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  public void compose(Picture srcPicture,
      Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
      int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    
    ISurfaceBuffer b = surfaceOwner.getBuffer();
    byte[] storage = (byte[]) b.getRawStorage();
    int bPixelStride = b.getStorageStride();
    ISurfaceBuffer ab = srcOwner.getBuffer();
    final int[] pixel = (int[])ab.getRawStorage();
    //TODO: figure out if we need to watch for BGR<->RGB values here.
    final int srcAlpha = (pixel[0] >>> 31);

    int [] p = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int pPixelStride = maskImage.getWidth();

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
       // Mask pixel (0, 0) aligns with destination (dstX, dstY), so clip boxes must fit inside the
       // mask placed there.
       int poffset = (y  - dstY) * pPixelStride + (x1 - dstX);
       for (int x = x1; x < x2; x++, offset++, poffset++) {
         byte in = storage[offset];
         final int m = p[poffset];
         final int inAlpha = in & 0xFF;
         // Multiplying and dividing by 255 leaves 255 minus inAlpha, the room above the old alpha,
         // from 0 to 255.
         int factor = (255 - inAlpha) * 255 / 255;
         factor = (factor > 255 ? 255 : factor);
         // Scaled to a 255-squared range: with inAlpha 100 and the bit set this is 255 * 155 + 255
         // * 100 = 65025; with the bit clear it is 25500.
         factor = srcAlpha * 255 * factor + 255 * inAlpha;

         // Adding 127 rounds the division; 65025 gives 255 and 25500 gives 100, the old byte.
         int value = (factor + 127) / 255;
         
         if (value > 255) {
           value = 255;
         }
   
         storage[offset] = (byte)value;
       }
      }
    }
  }
}
