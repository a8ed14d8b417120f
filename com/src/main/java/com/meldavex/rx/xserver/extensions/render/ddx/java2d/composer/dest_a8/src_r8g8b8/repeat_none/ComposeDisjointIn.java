/*
 * Walks the destination clip, trimmed to the source rectangle placed at the destination origin,
 * and rewrites each 8-bit destination byte in place. A null clip is replaced by the destination
 * drawable's extents. The source supplies only its size and translation, which bound the area.
 * Here each byte is recomputed in two steps that cancel, so every byte is written back with the
 * value it already had.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointIn implements IComposer
{
  @Override
  public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                       int dstX, int dstY )
  {
    IDDXDrawable    surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer  surfaceBuffer = surfaceOwner.getBuffer();
    byte[]          dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
    int             dstStride = surfaceBuffer.getStorageStride();

    if( dstClipOnSurface == null )
      dstClipOnSurface = RegionFactory.getInstance().
                          createRegion( dstPicture.getDrawable().getDrawableExtents() );

    // Clip a negative source origin, shifting the destination by the same amount
    if( srcX < 0 ) { dstX -= srcX; srcX = 0; }
    if( srcY < 0 ) { dstY -= srcY; srcY = 0; }

    Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
    // These are the source's far edges in surface coordinates: drawable size plus translation.
    int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    // Offset from source to destination coordinates
    int dstShareX = dstX - srcX;
    int dstShareY = dstY - srcY;

    for( Box box : dstClipOnSurface )
    {
      int x1 = box.getX1();
      int y1 = box.getY1();
      int x2 = box.getX2();
      int y2 = box.getY2();

      // Starts are raised to the destination origin, since srcX + dstShareX equals the adjusted
      // dstX; e.g. srcX -4 with dstX 2 gives a start of 6.
      if( x1 < srcX + dstShareX ) x1 = srcX + dstShareX;
      if( y1 < srcY + dstShareY ) y1 = srcY + dstShareY;

      // Ends are lowered to the shifted source edge; if a start meets or passes its end, that box
      // draws nothing.
      if( x2 > srcX2 + dstShareX ) x2 = srcX2 + dstShareX;
      if( y2 > srcY2 + dstShareY ) y2 = srcY2 + dstShareY;

      for( int y = y1; y < y2; y++ )
      {
        // Rows are stride bytes apart and pixels one byte apart.
        int dstix = y * dstStride + x1;

        for( int x = x1; x < x2; x++ )
        {
          byte dv = dstRawStorage[dstix];
          int  a = ( 255  * ( 255 - ( dv & 0xFF ) ) ) / 255;
          // a is 255 - d, and this flip returns d: d 200 gives 55, then 200.
          a = ( a > 255 ? 0 : (255 - a) );
          int da = a;
          // The cast writes back the same low 8 bits, so the stored byte is unchanged.
          dstRawStorage[dstix] = (byte)da;
          ++dstix;
        }
      }
    }
  }
}
