/*
 * Blends an ARGB source surface onto an RGB destination surface by adding a weighted source
 * channel to each destination channel and capping the sum at 255. compose reads both surfaces' int
 * pixel arrays and strides, and falls back to the destination drawable's extents when no clip is
 * given. It also shifts the destination origin so the source origin is never negative. Each clip
 * box is trimmed to the area the source covers and walked row by row, writing results into the
 * destination array in place.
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

public class ComposeSaturate implements IComposer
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
    
    // A negative source origin moves the destination origin by the same amount, so each source
    // pixel stays paired with the same destination pixel; srcX -3 with dstX 10 becomes srcX 0 and
    // dstX 13.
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
    
    // Adding toDestX or toDestY turns a source coordinate into a destination coordinate, and
    // subtracting it goes back.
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

        for (int x=dx1;x<dx2;x++)
        {
          int sv = srcRawStorage[srcix];
          int dv = dstRawStorage[dstix];
          
          int faDiv = sv >>> 24;
          int fa = (faDiv==0?0x7fffffff:0/faDiv);
          
          if (fa > Z) fa = (Z);
          
          // Each channel is the destination plus the source times fa over 255, rounded. With fa
          // 255, source 100 and destination 200 this is (25500 + 51000 + 127) / 255 = 300, which
          // the next line caps to 255.
          int dr = (   (sv >>> 16 & 0xff) *   fa + Z * (dv>>>16 & 0xff) + (Z>>1)) / Z;
          if (dr > Z) dr = (Z);
          
          int dg = (  (sv >>> 8 & 0xff) * fa + Z * (dv>>>8 & 0xff) + (Z>>1)) / Z;
          if (dg > Z) dg = (Z);

          int db = (  (sv & 0xff) * fa + Z * (dv&0xff) + (Z>>1)) / Z;
          if (db > Z) db = (Z);
          
          dstRawStorage[dstix] = dr<<16|dg<<8|db;
          
          srcix++;
          dstix++;
        }
      }
    }
  }
}
