/*
 * Scales each destination pixel of a 32-bit ARGB surface in place by per-channel factors built
 * from its own alpha and a mask; the source picture is not read. compose walks each clip box row
 * by row, pairing each destination pixel with the mask pixel at the same offset from (dstX, dstY),
 * and repacks the scaled bytes.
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

public class ComposeDisjointInReverse implements IComposer
{
  /**
   * Packed ints with red in the low byte, green in bits 8-15 and blue in bits 16-23; the image
   * must be backed by a DataBufferInt or compose fails on the cast.
   */
  private final BufferedImage maskImage;
  
  public ComposeDisjointInReverse(BufferedImage maskImage)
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
    
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    
    final int[] maskRawStorage = ((DataBufferInt)(this.maskImage.getData().getDataBuffer())).getData();
    final int maskStride = this.maskImage.getWidth();
    
    int dstix;
    int maskix;
    int da,dr,dg,db;
    int dv,mv;
    int fbA,fbR,fbG,fbB;
    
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
          
          int fbDiv = (dv >>> 24);
          // fbA is 255 for nonzero Da and 0 when Da is 0, so da always equals Da. A colour factor
          // is 255 - 255*(255-m)/Da, or 0 when that passes 255 or Da is 0: Da=255, m=128 gives 127
          // and so 128.
          fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 0)/fbDiv;
          fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF)))/fbDiv;
          fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF)))/fbDiv;
          fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF)))/fbDiv;
          fbA = (fbA > 255) ? 0 : 255-fbA;
          fbR = (fbR > 255) ? 0 : 255-fbR;
          fbG = (fbG > 255) ? 0 : 255-fbG;
          fbB = (fbB > 255) ? 0 : 255-fbB;
          
          da = ((dv >>> 24) * fbA + (255/2))/255;
          // Each channel rounds on the divide by 255 and stays within 255, so no clamp is needed:
          // red 200 with factor 128 gives (25600+127)/255 = 100.
          dr = ((dv >>> 16)&0xFF) * fbR + (255/2);
          dg = ((dv >>> 8)&0xFF) * fbG + (255/2);
          db = (dv&0xFF) * fbB + (255/2);
          dr /= 255; dg /= 255; db /= 255;
          
          dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
          
          ++dstix;
          ++maskix;
        }
      }
    }        
  }
}
