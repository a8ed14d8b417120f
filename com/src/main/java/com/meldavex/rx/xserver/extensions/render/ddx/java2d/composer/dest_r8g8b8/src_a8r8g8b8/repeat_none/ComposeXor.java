/*
 * Darkens an RGB destination surface by the inverse of each ARGB source pixel's alpha; the source
 * colour is never used. compose gathers both surfaces' int arrays and strides, and defaults the
 * clip to the destination drawable's extents. It normalises a negative source origin by shifting
 * the destination, and trims each clip box to the destination area the source covers. Pixels are
 * then rewritten in place row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeXor implements IComposer
{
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
        // The source index moves in step with the destination even though only the source alpha is
        // read.
        int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
        int dstix = y * dstStride + dx1;

        for (int x=dx1;x<dx2;x++)
        {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          
          // fb runs from 255 for a fully transparent source pixel down to 0 for an opaque one,
          // which turns the destination pixel black.
          int fb = Z - (sv >>> 24);
          
          // Each channel becomes the destination times fb over 255, rounded by adding 127 first. A
          // destination of 200 under source alpha 128 gives fb 127 and (25400 + 127) / 255 = 100.
          // The result never exceeds the destination value, so no cap is needed.
          int dr = (  (dv>>>16 & Z) * fb + (Z>>1)) / Z;
          
          int dg = (  (dv>>>8 & Z) * fb + (Z>>1)) / Z;

          int db = (  (dv & Z) * fb + (Z>>1)) / Z;
          
          dstRawStorage[dstix] = dr<<16|dg<<8|db;
          
          srcix++;
          dstix++;
        }
      }
    }
  }
}
