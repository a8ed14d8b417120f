/*
 * Combines a constant one-byte source, weighted per pixel by the alpha byte of a 32-bit mask, with
 * an 8-bit alpha destination in place. compose fetches both byte arrays from the pictures'
 * drawable buffers and uses the drawable extent when no clip is passed. It then visits every clip
 * box row by row, advancing destination and mask indices together. The mask is positioned so that
 * its pixel (0,0) meets destination (dstX, dstY). Two factors are computed per pixel, one for each
 * term, before the rounded sum is written back.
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
 * Disjoint Atop. The constant source times the mask alpha, sa, is scaled by 1 - min(1,
 * (255-dstAlpha)/sa), and the destination by min(1, (255-sa)/dstAlpha).
 */
public class ComposeDisjointAtop implements IComposer {
  /**
   * The mask must be backed by an int-packed raster for the DataBufferInt cast in compose, and its
   * width is used as the mask stride.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointAtop(final BufferedImage maskImage) {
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
    // Only srcData[0] is read, so the source alpha is the same for all pixels.
    final byte sv = srcData[0];
    
    final int[] maskData = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
    final int maskStride = this.maskImage.getWidth();
    
    Region clip = dstClipOnSurface;
    if ( clip == null ) {
      // A null clip means the whole drawable extent is composited.
      clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    for ( final Box rect : clip ) {
      final int x1 = rect.getX1();
      final int y1 = rect.getY1();
      final int x2 = rect.getX2();
      final int y2 = rect.getY2();

      for (int y = y1; y < y2; y++) {
        int dstix = (y * dstStride) + x1;
        // Each clip box must lie inside the mask offset by (dstX, dstY), or the mask index leaves
        // the array.
        int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
        
        for (int x = x1; x < x2; x++) {
          final byte dv = dstData[dstix];
          final int mv = maskData[maskix];

          // The unsigned shift gives the mask alpha as 0..255, and 0x7f rounds the product to
          // nearest.
          final int faDivA = ((sv & 0xff) * (mv >>> 24) + 0x7f)/0xff;
          int faA;
          // A zero sa gets a sentinel that becomes factor 0, leaving only the destination term.
          if(faDivA == 0)
            faA = Integer.MAX_VALUE;
          else
            faA = (255 * (0xff - (dv & 0xff)))/faDivA;
          // An opaque destination (dv=255) gives ratio 0 and full factor 255, so the source term
          // is sa.
          faA = (faA > 0xff ? 0 : 0xff - faA);

          final int fbDiv = dv & 0xff;
          int fbA;
          if(fbDiv == 0)
            fbA = Integer.MAX_VALUE;
          else
            fbA = (255 * (0xff - faDivA))/fbDiv;
          // This side is a plain min, not a complement, so a zero destination clamps to 255,
          // though its term is 0 regardless. With dv=255 and sa=100 the factor is 155, and
          // da=(25500+39525+127)/255=255.
          if(fbA > 0xff)
            fbA = 0xff;

          int da = ((faDivA*faA) + ((dv & 0xff)*fbA) + 0x7f)/0xff;
          // The sum stays near dv, so the clamp is only a guard: dv=200, mask 100 and sv=255 give
          // faDivA 100, faA 140 -> 115 and fbA 197, so da=(11500+39400+127)/255=200.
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
