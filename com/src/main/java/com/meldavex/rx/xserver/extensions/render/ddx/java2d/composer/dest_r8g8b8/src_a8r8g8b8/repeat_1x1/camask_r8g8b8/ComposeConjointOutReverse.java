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
 * Scales each destination channel by the inverse of the matching mask channel times the source
 * alpha. Only the alpha of the 1x1 source is read.
 */
public class ComposeConjointOutReverse implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeConjointOutReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }
  
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    // The alpha of the single source pixel scales every mask channel.
    int srcA = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0]>>>24;
    // Without a clip region, the whole drawable extent is composed.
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
        // The mask is addressed relative to dstX, dstY, so clip boxes reaching past the mask
        // overflow this index.
        int maskix = (y-dstY)*maskStride+(dx1-dstX);
        for(int x = dx1; x < dx2; x++)
        {
          int dv = dstRawStorage[dstix];
          int mv = maskRawStorage[maskix];
          // fb equals the source alpha times the mask channel over 255. It never exceeds 255, so
          // the next step always yields 255 minus that.
          int fbR = srcA*((mv>>>16)&0xff)/0xff;
          int fbG = srcA*((mv>>>8)&0xff)/0xff;
          int fbB = srcA*(mv&0xff)/0xff;
          fbR = (fbR > 0xff) ? 0 : 0xff-fbR;
          fbG = (fbG > 0xff) ? 0 : 0xff-fbG;
          fbB = (fbB > 0xff) ? 0 : 0xff-fbB;
          // Example: an opaque source, d=200, m=64 gives fb=191 and (200*191+127)/255 = 150.
          int dr = (((dv>>>16)&0xff)*fbR+127)/0xff;
          int dg = (((dv>>>8)&0xff)*fbG+127)/0xff;
          int db = ((dv&0xff)*fbB+127)/0xff;
          dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
