/*
 * Composites a single source pixel through a per-channel mask into a 24-bit RGB destination within
 * a clip region, where a null clip means the whole drawable. Each clip box is walked row by row
 * with the destination and mask indexes advanced together. Per channel it computes a source factor
 * fa from the mask byte and a destination factor fb from the source alpha and mask byte. It then
 * writes the rounded, clamped weighted sum packed into the low three bytes.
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

/**
 * Blends the source weighted by fa with the destination weighted by 255 minus the source alpha
 * times the mask over 255, per channel. The top byte of the mask is ignored.
 */
public class ComposeConjointXor implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeConjointXor(BufferedImage maskImage)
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
    // Only element 0 of the source storage is read, and its colour and top-byte alpha are used for
    // every pixel.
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
        // Mask coordinates are destination coordinates minus (dstX, dstY): y = dstY+1 and dx1 =
        // dstX+4 give maskix = maskStride+4.
        int maskix = (y-dstY)*maskStride+(dx1-dstX);
        for(int x = dx1; x < dx2; x++)
        {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int faDivR = (mv>>>16)&0xff;
          int faDivG = (mv>>>8)&0xff;
          int faDivB = mv&0xff;
          // m = 0 gives MAX_VALUE, and any other m gives 65025/m, which is at least 255 and equals
          // 255 only at m = 255. After the clamp below, fa is 0 for every mask byte and the source
          // colour term adds nothing.
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivR;
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivG;
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0xff*0xff/faDivB;
          faR = (faR > 0xff) ? 0 : 0xff-faR;
          faG = (faG > 0xff) ? 0 : 0xff-faG;
          faB = (faB > 0xff) ? 0 : 0xff-faB;
          int fbDiv = (255);
          // fb is the source alpha times the mask channel over 255. After the next step
          // fb = 255 - sa*m/255, in the range 0..255.
          int fbR = (sv>>>24)*((mv>>>16)&0xff)/0xff;
          int fbG = (sv>>>24)*((mv>>>8)&0xff)/0xff;
          int fbB = (sv>>>24)*(mv&0xff)/0xff;
          fbR = (fbR > 0xff) ? 0 : 0xff-fbR;
          fbG = (fbG > 0xff) ? 0 : 0xff-fbG;
          fbB = (fbB > 0xff) ? 0 : 0xff-fbB;
          
          // Example: s=100 opaque, d=200, m=128 gives fa=0 and fb=127, so (0+25400+127)/255 = 100.
          int dr = ((((sv>>>16)&0xff)*faR)+(((dv>>>16)&0xff)*fbR)+127)/0xff;
          // The largest sum is 255*255+127, which divides to 255, so this clamp never changes the
          // value.
          if(dr > 0xff) dr = 0xff;
          int dg = ((((sv>>>8)&0xff)*faG)+(((dv>>>8)&0xff)*fbG)+127)/0xff;
          if(dg > 0xff) dg = 0xff;
          int db = (((sv&0xff)*faB)+((dv&0xff)*fbB)+127)/0xff;
          if(db > 0xff) db = 0xff;
          dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
