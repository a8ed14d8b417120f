/*
 * Composites a single source pixel through a per-channel mask into a 24-bit RGB destination within
 * a clip region, where a null clip means the whole drawable. Each clip box is walked row by row
 * with the destination and mask indexes kept in step. Per channel, a source factor comes from the
 * mask byte and is added to the full destination channel, and the clamped result is repacked into
 * the low three bytes.
 */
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

public class ComposeConjointOverReverse implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeConjointOverReverse(BufferedImage maskImage)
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
        int dstix = y*dstStride+dx1;
        // Mask coordinates are destination coordinates minus (dstX, dstY), so the mask origin
        // lines up with that point.
        int maskix = (y-dstY)*maskStride+(dx1-dstX);
        for(int x = dx1; x < dx2; x++)
        {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int faDivR = (mv>>>16)&0xff;
          int faDivG = (mv>>>8)&0xff;
          int faDivB = mv&0xff;
          // m = 0 gives MAX_VALUE, and any other m gives 65025/m, which is 255 only at m = 255, so
          // after the clamp below fa is 0 for every mask byte.
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivR;
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivG;
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivB;
          faR = (faR > 0xff) ? 0 : 0xff-faR;
          faG = (faG > 0xff) ? 0 : 0xff-faG;
          faB = (faB > 0xff) ? 0 : 0xff-faB;
          
          // With fa at 0 the sum is 255*d+127, so d=200 gives (51000+127)/255 = 200: each channel
          // keeps its value and the clamps never fire.
          int dr = (((sv>>>16)&0xff)*faR+(0xff*((dv>>>16)&0xff))+127)/0xff;
          if(dr > 0xff) dr = 0xff;
          int dg = (((sv>>>8)&0xff)*faG+(0xff*((dv>>>8)&0xff))+127)/0xff;
          if(dg > 0xff) dg = 0xff;
          int db = ((sv&0xff)*faB+(0xff*(dv&0xff))+127)/0xff;
          if(db > 0xff) db = 0xff;
          // The top byte of the written int is always 0.
          dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
