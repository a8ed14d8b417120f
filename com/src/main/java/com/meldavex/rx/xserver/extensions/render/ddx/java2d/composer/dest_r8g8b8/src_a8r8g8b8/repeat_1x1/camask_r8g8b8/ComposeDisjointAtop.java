package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Per channel, combines the source weighted by the mask and fa with the destination weighted by
 * 255 minus the source alpha times the mask over 255.
 */
public class ComposeDisjointAtop implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeDisjointAtop(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }
  
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    int sv = srcRawStorage[0];
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for(Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      for(int y = dy1; y < dy2; y++)
      {
        // One int per pixel, so a row starts at y times the stride.
        int dstix = y*dstStride+dx1;
        int maskix = (y-dstY)*maskStride+(dx1-dstX);
        for(int x = dx1; x < dx2; x++)
        {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int faDivR = (mv>>>16)&0xff;
          int faDivG = (mv>>>8)&0xff;
          int faDivB = mv&0xff;
          // The numerator is 0, so a nonzero source alpha times mask channel gives quotient 0 and
          // fa=255. A zero product gives MAX_VALUE and thus fa=0.
          int faR = ((sv>>>24)*faDivR == 0) ? Integer.MAX_VALUE : 0*0xff/((sv>>>24)*faDivR);
          int faG = ((sv>>>24)*faDivG == 0) ? Integer.MAX_VALUE : 0*0xff/((sv>>>24)*faDivG);
          int faB = ((sv>>>24)*faDivB == 0) ? Integer.MAX_VALUE : 0*0xff/((sv>>>24)*faDivB);
          faR = (faR > 0xff) ? 0 : 0xff-faR;
          faG = (faG > 0xff) ? 0 : 0xff-faG;
          faB = (faB > 0xff) ? 0 : 0xff-faB;
          int fbDiv = (255);
          // This reduces to exactly 255 - sa*m/255. It never exceeds 255, so the clamp below leaves
          // it unchanged.
          int fbR = 0xff*(0xff-(sv>>>24)*((mv>>>16)&0xff)/0xff)/0xff;
          int fbG = 0xff*(0xff-(sv>>>24)*((mv>>>8)&0xff)/0xff)/0xff;
          int fbB = 0xff*(0xff-(sv>>>24)*(mv&0xff)/0xff)/0xff;
          fbR = (fbR > 0xff) ? 0xff : fbR;
          fbG = (fbG > 0xff) ? 0xff : fbG;
          fbB = (fbB > 0xff) ? 0xff : fbB;
          // Example: opaque s=100, d=200, m=128 scales s to 50 and gives fa=255 and fb=127, so
          // (12750+25400+127)/255 = 150. With m=0 the source drops out and d is written back
          // unchanged.
          int dr = (((((sv>>>16)&0xff)*faDivR+127)/0xff*faR)+(((dv>>>16)&0xff)*fbR)+127)/0xff;
          // The clamp keeps each channel within 8 bits.
          if(dr > 0xff) dr = 0xff;
          int dg = (((((sv>>>8)&0xff)*faDivG+127)/0xff*faG)+(((dv>>>8)&0xff)*fbG)+127)/0xff;
          if(dg > 0xff) dg = 0xff;
          int db = ((((sv&0xff)*faDivB+127)/0xff*faB)+((dv&0xff)*fbB)+127)/0xff;
          if(db > 0xff) db = 0xff;
          dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
