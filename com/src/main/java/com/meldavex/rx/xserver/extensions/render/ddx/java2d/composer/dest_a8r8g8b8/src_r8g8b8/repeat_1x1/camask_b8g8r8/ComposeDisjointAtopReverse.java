/*
 * Blends a constant source colour, scaled per channel by a mask, into a 32-bit ARGB surface in
 * place. compose reads the single source pixel once, then walks each clip box row by row, reading
 * the mask pixel at the same offset from (dstX, dstY). A channel's source factor is the complement
 * of destination alpha over the mask byte, capped at 255. Its destination factor is 255 minus the
 * mask's complement over destination alpha. The sum is clamped to 255 and repacked.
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

public class ComposeDisjointAtopReverse implements IComposer
{
  /**
   * Packed ints with red in the low byte, green in bits 8-15 and blue in bits 16-23; the image
   * must be backed by a DataBufferInt or compose fails on the cast.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointAtopReverse(BufferedImage maskImage)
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
    int faA,faR,faG,faB,fbA,fbR,fbG,fbB;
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
        // Box x2 and y2 are exclusive; with dstX=0, dstY=3, a box starting at (4, 5) and
        // maskStride 16, maskix is 2*16+4 = 36.
        maskix = ((y - dstY) * maskStride) + (sx1 - dstX);
        
        for(int x=sx1; x < sx2; ++x)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];
          faDivR = mv & 0xFF;
          faDivG = (mv >>> 8) & 0xFF;
          faDivB = (mv >>> 16) & 0xFF;
          faA = (255 * (255 - (dv >>> 24)))/faDivA;
          // faR is 255*(255-Da)/m capped at 255, and 255 when m is 0: Da=200, m=100 gives 140. faA
          // is 255 - Da.
          faR = (faDivR == 0) ? Integer.MAX_VALUE : (255*(255 - (dv >>> 24)))/faDivR;
          faG = (faDivG == 0) ? Integer.MAX_VALUE : (255*(255 - (dv >>> 24)))/faDivG;
          faB = (faDivB == 0) ? Integer.MAX_VALUE : (255*(255 - (dv >>> 24)))/faDivB;
          faA = (faA > 255) ? 255 : faA;
          faR = (faR > 255) ? 255 : faR;
          faG = (faG > 255) ? 255 : faG;
          faB = (faB > 255) ? 255 : faB;

          int fbDiv = (dv >>> 24);
          // fbA is 255 for any nonzero Da and 0 when Da is 0; a colour factor is 255 -
          // 255*(255-m)/Da, or 0 when that passes 255 or Da is 0: Da=200, m=100 gives 197 and so
          // 58.
          fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 0)/fbDiv;
          fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF)))/fbDiv;
          fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF)))/fbDiv;
          fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF)))/fbDiv;
          fbA = (fbA > 255) ? 0 : 255-fbA;
          fbR = (fbR > 255) ? 0 : 255-fbR;
          fbG = (fbG > 255) ? 0 : 255-fbG;
          fbB = (fbB > 255) ? 0 : 255-fbB;
          
          // 255 stands in for source alpha, and each +127 rounds the divide by 255 to nearest.
          da = (255 * faA + (dv >>> 24) * fbA + 255/2)/255;
          if(da > 0xFF) da = 0xFF;
          // Traced with the factors above: source red 255 under mask 100 gives 100, and with
          // destination red 80 the sum is (100*140 + 80*58 + 127)/255 = 73.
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
