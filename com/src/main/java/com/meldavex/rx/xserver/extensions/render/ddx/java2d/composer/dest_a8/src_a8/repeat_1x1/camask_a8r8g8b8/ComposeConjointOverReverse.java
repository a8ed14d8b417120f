/*
 * Composites an 8-bit alpha destination over a constant one-byte source, in place, with the source
 * weighted per pixel by the alpha byte of a 32-bit mask. compose reads the byte arrays from both
 * pictures' drawable buffers and uses the drawable extent when no clip region is passed. It then
 * steps through every clip box row by row, advancing destination and mask indices together. The
 * mask is aligned so that its pixel (0,0) covers destination (dstX, dstY).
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
 * Reverse of Conjoint Over. The destination is kept at full weight, and the constant source times
 * the mask alpha (sa) is scaled by 1 - min(1, dstAlpha/sa).
 */
public class ComposeConjointOverReverse implements IComposer {
  /**
   * The raster must be int-packed, since compose casts its buffer to DataBufferInt, and the image
   * width is taken as the mask row stride.
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointOverReverse(final BufferedImage maskImage) {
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
    // Only the first source byte matters, so the source alpha is constant across the area.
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
        // Clip boxes must fall within the mask shifted by (dstX, dstY), or this index runs outside
        // the mask array.
        int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
        
        for (int x = x1; x < x2; x++) {
          final byte dv = dstData[dstix];
          final int mv = maskData[maskix];

          // This rounded product is both the source term and the divisor of the source factor.
          final int faDivA = ((sv & 0xff) * (mv >>> 24) + 0x7f)/0xff;
          int faA;
          // A zero source times mask alpha makes the source factor 0, so the pixel keeps its value:
          // (255*dv+127)/255 = dv.
          if(faDivA == 0)
            faA = Integer.MAX_VALUE;
          else
            faA = (255 * (dv & 0xff))/faDivA;
          // When dv is 0 the ratio is 0 and the factor stays 255, so the result is sa. A ratio of
          // 255 or more drops the source term entirely.
          faA = (faA > 0xff ? 0 : 0xff - faA);

          // For example, dv=100, mask 200 and sv=255 give faDivA 200, faA 127 -> 128, and
          // da=(25500+25600+127)/255=200.
          int da = ((0xff * (dv & 0xff)) + (faDivA * faA) + 0x7f)/0xff;
          // Keeps any rounded sum above 255 from wrapping in the byte cast.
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
