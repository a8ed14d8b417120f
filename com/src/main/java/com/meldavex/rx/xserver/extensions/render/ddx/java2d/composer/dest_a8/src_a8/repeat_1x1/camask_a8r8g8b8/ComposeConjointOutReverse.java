/*
 * Scales each 8-bit destination alpha in place by the coverage of a constant one-byte source
 * weighted by a 32-bit mask. compose fetches the destination and source byte arrays from each
 * picture's drawable buffer and the int array behind the mask. It then walks every box of the clip
 * region row by row, moving a destination index and a mask index together. Each destination byte
 * is read once and overwritten once.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Multiplies each 8-bit destination alpha by 1 - min(1, srcAlpha*maskAlpha/dstAlpha). Only the
 * single source byte and the top byte of each mask pixel are read.
 */
public class ComposeConjointOutReverse implements IComposer {
  /**
   * The mask raster must be int-packed, because compose casts its buffer to DataBufferInt, and its
   * width is used as the mask row stride.
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointOutReverse(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  
  /**
   * Destination storage must hold one byte per pixel. Clip boxes are half-open, covering x1..x2-1
   * and y1..y2-1.
   */
  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture,
      final Region dstClipOnSurface, final int srcX, final int srcY,
      final int dstX, final int dstY) {

    final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
    final byte[] dstData = (byte[]) dstBuffer.getRawStorage();
    final int dstStride = dstBuffer.getStorageStride();
    final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
    final byte[] srcData = (byte[]) srcBuffer.getRawStorage();
    // Only the first source byte is read, so every pixel sees the same source alpha.
    final byte sv = srcData[0];
    
    final int[] maskData = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
    final int maskStride = this.maskImage.getWidth();
    
    Region clip = dstClipOnSurface;
    // With no clip, the whole drawable extent is composited.
    if ( clip == null ) {
      clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    for ( final Box rect : clip ) {
      final int x1 = rect.getX1();
      final int y1 = rect.getY1();
      final int x2 = rect.getX2();
      final int y2 = rect.getY2();

      for (int y=y1; y<y2; y++) {
        int dstix = (y * dstStride) + x1;
        // Mask pixel (0,0) sits at destination (dstX, dstY), so every clip box must fall inside
        // the mask at that offset or this index leaves the array.
        int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
        for (int x=x1; x<x2; x++) {
          final byte dv = dstData[dstix];
          final int mv = maskData[maskix];

          final int sa = ((sv & 0xff) * (mv >>> 24) + 0x7f)/0xff;
          final int fbDiv = dv & 0xff;
          int fbA;
          // A zero destination gets a sentinel above 255 that becomes factor 0; the output is 0
          // either way.
          if(fbDiv == 0)
            fbA = Integer.MAX_VALUE;
          else
            fbA = (255*sa)/fbDiv;
          // A ratio of 255 or more gives factor 0, so a source at least as opaque as the
          // destination clears the pixel.
          fbA = (fbA > 0xff ? 0 : 0xff - fbA);

          // Adding 0x7f rounds the /255 to nearest. For example, dv=200 and sa 100 give fbA 127
          // -> 128, and da=(25600+127)/255=100.
          int da = (((dv & 0xff) * fbA) + 0x7f)/0xff;
          // da never exceeds dv, because the factor is at most 255, so the cast cannot wrap.
          dstData[dstix] = (byte) da;

          dstix ++;
          maskix ++;
        }
      }
    }
  }
}
