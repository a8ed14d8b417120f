/*
 * Composes an ARGB source onto an RGB destination through a per-channel ARGB mask held in a
 * BufferedImage given at construction. Each destination channel becomes the source channel plus
 * the destination channel scaled by the inverse of the matching mask channel, capped at 255.
 * compose reads the source, destination and mask int arrays, defaults the clip to the destination
 * drawable's extents and adjusts a negative source origin. It then trims each clip box to the
 * source's area and walks all three arrays in step, writing the destination in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtop implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeAtop(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }
  
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    
    // The mask's data buffer must be int-backed, because any other buffer type makes this cast
    // throw ClassCastException. The mask stride is the image width.
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    final int Z = 0xff;
    
    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    if (srcX < 0)
    {
      dstX-=srcX;
      srcX=0;
    }
    if (srcY < 0)
    {
      dstY-=srcY;
      srcY=0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    
    int toDestX = dstX-srcX;
    int toDestY = dstY-srcY;
    
    for (Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      
      if (dx1 < srcX + toDestX)
        dx1 = srcX+toDestX;
      
      if (dy1 < srcY + toDestY)
        dy1 = srcY+toDestY;
      
      if (dx2 > srcX2 + toDestX)
        dx2 = srcX2+toDestX;
      
      if (dy2 > srcY2 + toDestY)
        dy2 = srcY2+toDestY;
      
      for (int y=dy1;y<dy2;y++)
      {
        
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;
        // The mask is addressed relative to the adjusted destination origin, so mask pixel (0,0)
        // lines up with destination pixel (dstX, dstY).
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        
        for (int x=dx1;x<dx2;x++)
        {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          
          int mv = maskRawStorage[maskix];
          
          // Each fb is 255 minus one mask channel, so a full mask channel keeps none of the
          // destination and a zero one keeps all of it.
          int fbR = (Z-(mv>>>16 & Z));
          int fbG = (Z-(mv>>>8 & Z));
          int fbB = (Z-(mv & Z));
          
          // Source 100, destination 200 and mask channel 0 give (25500 + 51000 + 127) / 255 = 300,
          // which is capped to 255 below.
          int dr = (  Z * (sv>>>16 & Z) + (dv>>>16 & Z) * fbR + (Z>>1)) / Z;
          if (dr > Z) dr = Z;
          
          int dg = (  Z * (sv>>>8 & Z) + (dv>>>8 & Z) * fbG + (Z>>1)) / Z;
          if (dg > Z) dg = Z;
          
          int db = (  Z * (sv & Z) + (dv & Z) * fbB + (Z>>1)) / Z;
          if (db > Z) db = Z;
          
          dstRawStorage[dstix] = dr<<16|dg<<8|db;
          
          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
