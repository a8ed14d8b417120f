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
 * Adds the mask-weighted source colour to the destination scaled by the inverse of the mask times
 * the source alpha, one mask byte per channel. The top byte of each mask int is ignored.
 */
public class ComposeConjointOver implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeConjointOver(BufferedImage maskImage)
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
    // Only the first source pixel is used, since the source repeats 1x1.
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
        int maskix = (y-dstY)*maskStride+(dx1-dstX);
        for(int x = dx1; x < dx2; x++)
        {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          int fbR = (sv>>>24)*((mv>>>16)&0xff)/0xff;
          int fbG = (sv>>>24)*((mv>>>8)&0xff)/0xff;
          int fbB = (sv>>>24)*(mv&0xff)/0xff;
          // fb is 255 minus the source alpha times the mask channel over 255. The > 0xff branch is
          // never taken, because fb cannot exceed 255.
          fbR = (fbR > 0xff) ? 0 : 0xff-fbR;
          fbG = (fbG > 0xff) ? 0 : 0xff-fbG;
          fbB = (fbB > 0xff) ? 0 : 0xff-fbB;
          // The weighted sum exceeds 255*255 before division only where a source channel exceeds
          // the source alpha. The clamp keeps each channel in one byte so it cannot spill into the
          // next when shifted.
          int dr = ((((sv>>>16)&0xff)*((mv>>>16)&0xff))+(((dv>>>16)&0xff)*fbR)+127)/0xff;
          if(dr > 0xff) dr = 0xff;
          int dg = ((((sv>>>8)&0xff)*((mv>>>8)&0xff))+(((dv>>>8)&0xff)*fbG)+127)/0xff;
          if(dg > 0xff) dg = 0xff;
          int db = (((sv&0xff)*(mv&0xff))+((dv&0xff)*fbB)+127)/0xff;
          if(db > 0xff) db = 0xff;
          // Only 24 bits are written, and the top byte of the destination int becomes 0.
          dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
