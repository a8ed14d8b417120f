/*
 * Scales each channel of an RGB destination surface by the matching channel of an ARGB mask image
 * supplied at construction. The source picture only sets which area is touched. compose reads the
 * destination and mask int arrays, defaults the clip to the destination drawable's extents and
 * moves the destination origin with any negative source origin. It trims each clip box to the
 * destination area the source drawable covers, then rewrites pixels in place.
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

public class ComposeAtopReverse implements IComposer
{
  private final BufferedImage maskImage;
  
  public ComposeAtopReverse(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }
  
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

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

    // The source's size and surface translation still bound the area written, even though its
    // pixels are never read.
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
        
        int dstix = y * dstStride + dx1;
        // Mask coordinates are destination coordinates minus the adjusted origin, so a box
        // starting at dx1 15 with dstX 10 reads mask column 5.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);

        for (int x=dx1;x<dx2;x++)
        {
          int dv = dstRawStorage[dstix];
          
          int mv = maskRawStorage[maskix];
          
          int fbR = (mv>>>16 & Z);
          int fbG = (mv>>>8 & Z);
          int fbB = (mv & Z);
          
          // Each channel becomes the destination times the mask channel over 255, rounded. A
          // destination of 200 with mask 0x80 gives (25600 + 127) / 255 = 100. A mask channel of
          // 255 keeps the value, and 0 makes it black.
          int dr = (  (dv>>>16 & Z) * fbR + (Z>>1)) / Z;
          
          int dg = (  (dv>>>8 & Z) * fbG + (Z>>1)) / Z;
          
          int db = (  (dv & Z) * fbB + (Z>>1)) / Z;
          
          dstRawStorage[dstix] = dr<<16|dg<<8|db;
          
          dstix++;
          maskix++;
        }
      }
    }
  }
}
