/*
 * Composites a constant one-byte source, weighted per pixel by the alpha byte of a 32-bit mask,
 * over an 8-bit alpha destination in place. compose takes the byte arrays from both pictures'
 * drawable buffers. It falls back to the full drawable extent when no clip is given, then visits
 * each clip box row by row. Destination and mask indices advance in step, with the mask offset so
 * that its pixel (0,0) lands on destination (dstX, dstY).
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
 * Conjoint Over on an 8-bit alpha destination. The source is the single byte srcData[0] times the
 * mask alpha (sa) at full weight, and the destination is scaled by 1 - min(1, sa/dstAlpha).
 */
public class ComposeConjointOver implements IComposer {
  /**
   * The mask's raster must be int-packed, because compose casts its buffer to DataBufferInt, and
   * its width serves as the row stride.
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointOver(final BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  
  @Override
  public void compose(final Picture srcPicture, final Picture dstPicture,
      final Region dstClipOnSurface, final int srcX, final int srcY,
      final int dstX, final int dstY) {

    final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();
    
    final ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
    final byte[] dstData = (byte[]) dstBuffer.getRawStorage();
    final int dstStride = dstBuffer.getStorageStride();
    
    final ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
    final byte[] srcData = (byte[]) srcBuffer.getRawStorage();
    // Only srcData[0] is read, giving one source alpha for every pixel.
    final byte sv = srcData[0];
    
    final int[] maskData = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
    final int maskStride = this.maskImage.getWidth();
    
    Region clip = dstClipOnSurface;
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
        // Each clip box must lie inside the mask shifted by (dstX, dstY), otherwise this index
        // goes out of bounds.
        int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
        
        for (int x=x1; x<x2; x++) {
          final byte dv = dstData[dstix];
          final int mv = maskData[maskix];
          
          // The unsigned shift keeps the mask alpha in 0..255, and adding 0x7f rounds the product:
          // sv=255 and mask 200 give (51000+127)/255=200.
          final int sa = ((sv & 0xff) * (mv >>> 24) + 0x7f)/0xff;
          final int fbDiv = dv & 0xff;
          int fbA;
          // A transparent destination gets a sentinel ratio that turns into factor 0, so the
          // result is just sa.
          if(fbDiv == 0)
            fbA = Integer.MAX_VALUE;
          else
            fbA = (255*sa)/fbDiv;
          fbA = (fbA > 0xff ? 0 : 0xff - fbA);

          // For example, dv=250 and sa=50 give ratio 51, factor 204, and
          // da=(12750+51000+127)/255=250.
          int da = ((0xff * sa) + (((dv & 0xff) * fbA) + 0x7f))/0xff;
          // With the source weighted by the mask the sum stays within 255; the clamp only guards
          // the byte cast, which would wrap.
          if (da > 0xff)
            da = 0xff;
          dstData[dstix] = (byte) da;

          dstix ++;
          maskix ++;
        }
      }
    }
  }
}
