/*
 * Composites a single source pixel through a per-channel mask into a 24-bit RGB destination within
 * a clip region. For each clip box it walks rows with a destination index and a mask index in
 * step. It derives a per-channel source factor from the mask byte and stores the scaled source
 * channels packed into the low three bytes.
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

public class ComposeConjointOut implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeConjointOut(BufferedImage maskImage)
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
    // Only element 0 is read, so this one ARGB value feeds every pixel.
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
        // The mask origin sits at (dstX, dstY): y = dstY+2 and dx1 = dstX+3 give maskix =
        // 2*maskStride+3.
        int maskix = (y-dstY)*maskStride+(dx1-dstX);
        for(int x = dx1; x < dx2; x++)
        {
          int mv = maskRawStorage[maskix];
          int faDivR = (mv>>>16)&0xff;
          int faDivG = (mv>>>8)&0xff;
          int faDivB = mv&0xff;
          // A zero byte gives MAX_VALUE, and any other byte m gives 65025/m, which is at least 255
          // and exactly 255 only when m = 255.
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivR;
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivG;
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivB;
          // Anything above 255 becomes 0, and 255 becomes 255-255 = 0, so fa is 0 for every mask
          // byte and each channel below is (s*0+127)/255 = 0.
          faR = (faR > 0xff) ? 0 : 0xff-faR;
          faG = (faG > 0xff) ? 0 : 0xff-faG;
          faB = (faB > 0xff) ? 0 : 0xff-faB;
          int dr = (((sv>>>16)&0xff)*faR+127)/0xff;
          int dg = (((sv>>>8)&0xff)*faG+127)/0xff;
          int db = ((sv&0xff)*faB+127)/0xff;
          dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
