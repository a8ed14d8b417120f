/*
 * Replaces the colour of each destination pixel in a 32-bit ARGB surface with a constant source
 * colour, masked per channel and weighted by a factor from destination alpha. Destination colour
 * does not enter the result, and destination alpha is written back unchanged. compose reads the
 * single source pixel once. It then walks each clip box row by row, pairing each destination pixel
 * with the mask pixel at the same offset from (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer
{
  /**
   * Packed ints with red in the low byte, green in bits 8-15 and blue in bits 16-23; the image
   * must be backed by a DataBufferInt or compose fails on the cast.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointIn(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(final Picture srcPicture, 
                      final Picture dstPicture,
                      final Region dstClipOnSurface,
                      final int srcX,
                      final int srcY,
                      final int dstX, 
                      final int dstY)
  {
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    
    // The source repeats a single pixel, so its value is constant
    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    final int sv = srcRawStorage[0];
    
    final int[] maskRawStorage = ((DataBufferInt)(this.maskImage.getData().getDataBuffer())).getData();
    final int maskStride = this.maskImage.getWidth();
    
    int dstix;
    int maskix;
    int da,dr,dg,db;
    int dv,mv;
    int faA,faR,faG,faB;
    int faDivA = 0xFF, faDivR = 0xFF, faDivG = 0xFF, faDivB = 0xFF;
    
    Region dirtyRegion = dstClipOnSurface;
    if(dirtyRegion == null)
    {
      // No clip means the whole drawable extent is composited.
      dirtyRegion = (RegionFactory.getInstance()).createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for(final Box box : dirtyRegion)
    {
      final int sx1 = box.getX1();
      final int sy1 = box.getY1();
      final int sx2 = box.getX2();
      final int sy2 = box.getY2();
      
      for(int y=sy1; y < sy2; ++y)
      {
        dstix = (y * dstStride) + sx1;
        // Box x2 and y2 are exclusive, and the mask origin lies at (dstX, dstY) on the surface.
        maskix = ((y - dstY) * maskStride) + (sx1 - dstX);
        
        for(int x=sx1; x < sx2; ++x)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];
          faDivR = mv & 0xFF;
          faDivG = (mv >>> 8) & 0xFF;
          faDivB = (mv >>> 16) & 0xFF;
          faA = (255 * (255 - (dv >>> 24)))/faDivA;
          // A colour factor is 255 - 255*(255-Da)/m, or 0 when the quotient passes 255 or m is 0:
          // Da=128, m=200 gives 94. At Da=0 the quotient 65025/m is at least 255, so every channel
          // comes out 0.
          faR = (faDivR == 0) ? Integer.MAX_VALUE : (255*(255 - (dv >>> 24)))/faDivR;
          faG = (faDivG == 0) ? Integer.MAX_VALUE : (255*(255 - (dv >>> 24)))/faDivG;
          faB = (faDivB == 0) ? Integer.MAX_VALUE : (255*(255 - (dv >>> 24)))/faDivB;
          faA = (faA > 255) ? 0 : 255-faA;
          faR = (faR > 255) ? 0 : 255-faR;
          faG = (faG > 255) ? 0 : 255-faG;
          faB = (faB > 255) ? 0 : 255-faB;
          
          // faA reduces to Da, so the stored alpha is the destination's own.
          da = faA;
          // No clamp is needed: a masked source byte and a factor are each at most 255, and
          // (255*255+127)/255 is 255.
          dr = ((((sv >>> 16)&0xFF) * (mv&0xFF) + 255/2)/255) * faR + (255/2);
          dg = ((((sv >>> 8)&0xFF) * ((mv>>>8)&0xFF) + 255/2)/255) * faG + (255/2);
          db = (((sv&0xFF) * ((mv>>>16)&0xFF) + 255/2)/255) * faB + (255/2);
          dr /= 255; dg /= 255; db /= 255;
          
          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
          
          ++dstix;
          ++maskix;
        }
      }
    }        
  }
}
