/*
 * Replaces each 8-bit destination alpha in place with a constant one-byte source, weighted per
 * pixel by the alpha byte of a 32-bit mask. The old destination value only decides the source
 * factor. compose pulls the byte arrays from both pictures' drawable buffers and uses the drawable
 * extent when no clip is given. It then walks each clip box row by row, moving destination and
 * mask indices together, with the mask's pixel (0,0) aligned to destination (dstX, dstY).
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
 * Disjoint In. The destination is replaced by the constant source times the mask alpha, sa, scaled
 * by 1 - min(1, (255-dstAlpha)/sa).
 */
public class ComposeDisjointIn implements IComposer {
  /**
   * The raster must be int-packed for the DataBufferInt cast in compose, and the image width is
   * taken as the mask stride.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointIn(final BufferedImage maskImage) {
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
    // Only the first source byte is read, so one source alpha serves every pixel.
    final byte sv = srcData[0];
    
    final int[] maskData = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
    final int maskStride = this.maskImage.getWidth();
    
    Region clip = dstClipOnSurface;
    if ( clip == null ) {
      // Without a clip, the whole drawable extent is rewritten.
      clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    for ( final Box rect : clip ) {
      final int x1 = rect.getX1();
      final int y1 = rect.getY1();
      final int x2 = rect.getX2();
      final int y2 = rect.getY2();

      for (int y = y1; y < y2; y++) {
        int dstix = (y * dstStride) + x1;
        // Each clip box must lie within the mask shifted by (dstX, dstY), or this index leaves the
        // mask array.
        int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
        
        for (int x = x1; x < x2; x++) {
          final byte dv = dstData[dstix];
          final int mv = maskData[maskix];

          // The unsigned shift yields the mask alpha as 0..255, and 0x7f rounds the product to
          // nearest.
          final int faDivA = ((sv & 0xff) * (mv >>> 24) + 0x7f)/0xff;
          int faA;
          // A zero source times mask alpha gives factor 0, so 0 is written.
          if(faDivA == 0)
            faA = Integer.MAX_VALUE;
          else
            faA = (255 * (0xff - (dv & 0xff)))/faDivA;
          // dv=255 leaves ratio 0 and factor 255, so da equals sa. dv=0 gives 65025/sa, at least
          // 255, so the factor is 0 and the pixel is cleared.
          faA = (faA > 0xff ? 0 : 0xff - faA);

          // No clamp is needed, since the result is at most (255*255+127)/255 = 255. For example,
          // dv=200, mask 100 and sv=255 give faDivA 100, faA 140 -> 115, and
          // da=(11500+127)/255=45.
          int da = ((faDivA*faA) + 0x7f)/0xff;
          dstData[dstix] = (byte) da;

          dstix ++;
          maskix ++;
        }
      }
    }
  }
}
