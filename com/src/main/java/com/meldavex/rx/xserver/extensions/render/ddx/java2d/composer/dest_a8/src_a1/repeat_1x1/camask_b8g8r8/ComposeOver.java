/*
 * Overwrites an 8-bit alpha destination in place within a clip region, using one source pixel
 * whose top bit is taken as a one-bit alpha: set, each visited byte becomes 255; clear, each byte
 * is stored back unchanged. The clip is walked box by box and row by row, with destination and
 * mask offsets advanced together.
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

public class ComposeOver implements IComposer
{

  private final BufferedImage maskImage;
  public ComposeOver(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  public void compose(final Picture srcPicture,
       final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
       final int dstX, final int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    
    ISurfaceBuffer b = surfaceOwner.getBuffer();
    // The destination must hold a byte array, one byte per pixel, with the stride counting bytes
    // per row; any other array type fails this cast.
    byte[] storage = (byte[]) b.getRawStorage();
    int bPixelStride = b.getStorageStride();
    ISurfaceBuffer ab = srcOwner.getBuffer();
    // Only element 0 is read, so one source value supplies every pixel.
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
       // Mask pixel (0, 0) lines up with destination (dstX, dstY); with dstX 10 and x1 12 a row
       // starts at mask column 2, so clip boxes must lie inside the mask placed there.
       int poffset = (y  - dstY) * pPixelStride + (x1 - dstX);
       for (int x = x1; x < x2; x++, offset++, poffset++) {
         byte srcVal = storage[offset];
         int m = p[poffset];
         final int mAlpha = 255;
         final int destFactor = 255 - srcAlpha * 255;
         
         // With mAlpha 255 and destFactor 1 minus the source alpha, a set bit gives (65025 + 127) / 255
         // = 255 and a clear bit keeps the old byte.
         int value = (srcAlpha * 255 * mAlpha + (srcVal & 0xFF) * destFactor + 127) / 255;
         // Keeps the result within one byte before the narrowing cast.
         if (value > 255) {
           value = 255;
         }
         storage[offset] = (byte)value;
       }
      }
    }
  }
}
