/*
 * Blends a constant source colour, scaled per channel by a mask, into a 32-bit ARGB surface in
 * place. compose reads the single source pixel once. It then walks each clip box row by row,
 * pairing each destination pixel with the mask pixel at the same offset from (dstX, dstY). Each
 * channel gets its own source and destination factor from destination alpha and that channel's
 * mask byte, and each sum is clamped to 255 before repacking.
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

public class ComposeConjointXor implements IComposer
{
  /**
   * Read as packed ints with red in the low byte, green in bits 8-15 and blue in bits 16-23; the
   * image must be backed by a DataBufferInt or compose fails on the cast.
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointXor(BufferedImage maskImage)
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
    
    // getData returns a copy of the raster, so the mask is only read through this array.
    final int[] maskRawStorage = ((DataBufferInt)(this.maskImage.getData().getDataBuffer())).getData();
    final int maskStride = this.maskImage.getWidth();
    
    int dstix;
    int maskix;
    int da,dr,dg,db;
    int dv,mv;
    int faA,faR,faG,faB,fbA,fbR,fbG,fbB;
    int faDivA = 0xFF, faDivR = 0xFF, faDivG = 0xFF, faDivB = 0xFF;
    
    Region dirtyRegion = dstClipOnSurface;
    if(dirtyRegion == null)
    {
      // With no clip, every pixel of the drawable's extents is composited.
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
        // Box x2 and y2 are exclusive, and the mask origin lies at (dstX, dstY): with dstX=10,
        // dstY=5, a box starting at (12, 7) and maskStride 20, maskix is 2*20+2 = 42.
        maskix = ((y - dstY) * maskStride) + (sx1 - dstX);
        
        for(int x=sx1; x < sx2; ++x)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];
          faDivR = mv & 0xFF;
          faDivG = (mv >>> 8) & 0xFF;
          faDivB = (mv >>> 16) & 0xFF;
          faA = (255 * (dv >>> 24))/faDivA;
          // A colour factor is 255 - 255*Da/m, or 0 when that quotient passes 255 or m is 0:
          // Da=128, m=255 gives 128 and so 127, while m=100 gives 326 and so 0. faA divides by the
          // fixed 255, giving 255 - Da.
          faR = (faDivR == 0) ? Integer.MAX_VALUE : (255*((dv >>> 24)))/faDivR;
          faG = (faDivG == 0) ? Integer.MAX_VALUE : (255*((dv >>> 24)))/faDivG;
          faB = (faDivB == 0) ? Integer.MAX_VALUE : (255*((dv >>> 24)))/faDivB;
          faA = (faA > 255) ? 0 : 255-faA;
          faR = (faR > 255) ? 0 : 255-faR;
          faG = (faG > 255) ? 0 : 255-faG;
          faB = (faB > 255) ? 0 : 255-faB;

          int fbDiv = (dv >>> 24);
          // fbA is 0 for every Da, since 65025/Da is at least 255 and equals it only at Da=255;
          // colour factors are 255 - 255*m/Da, e.g. Da=255, m=128 gives 127.
          fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 255*255/fbDiv;
          fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255*(mv&0xFF)/fbDiv;
          fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255*((mv>>>8)&0xFF)/fbDiv;
          fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255*((mv>>>16)&0xFF)/fbDiv;
          fbA = (fbA > 255) ? 0 : 255-fbA;
          fbR = (fbR > 255) ? 0 : 255-fbR;
          fbG = (fbG > 255) ? 0 : 255-fbG;
          fbB = (fbB > 255) ? 0 : 255-fbB;
          
          // 255 stands in for source alpha; each +127 makes the divide by 255 round to nearest.
          da = (255 * faA + (dv >>> 24) * fbA + 255/2)/255;
          if(da > 0xFF) da = 0xFF;
          // The source byte is masked first, with rounding: red 200 under mask 128 gives
          // (25600+127)/255 = 100.
          dr = (((((sv >>> 16)&0xFF) * (mv&0xFF) + 255/2)/255) * faR + ((dv >>> 16)&0xFF) * fbR + 255/2)/255;
          if(dr > 0xFF) dr = 0xFF;
          dg = (((((sv >>> 8)&0xFF) * ((mv>>>8)&0xFF) + 255/2)/255) * faG + ((dv >>> 8)&0xFF) * fbG + 255/2)/255;
          if(dg > 0xFF) dg = 0xFF;
          db = ((((sv&0xFF) * ((mv>>>16)&0xFF) + 255/2)/255) * faB + (dv&0xFF) * fbB + 255/2)/255;
          if(db > 0xFF) db = 0xFF;
          
          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
          
          ++dstix;
          ++maskix;
        }
      }
    }    
  }
}
