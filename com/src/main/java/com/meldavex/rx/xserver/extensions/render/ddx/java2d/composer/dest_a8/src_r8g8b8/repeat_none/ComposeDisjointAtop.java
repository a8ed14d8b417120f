/*
 * Updates an 8-bit-per-pixel destination surface in place, over the area where the destination
 * clip overlaps the source rectangle placed at the destination origin. A null clip becomes the
 * destination drawable's full extents, and each clip box is narrowed to the shifted source bounds.
 * Every byte inside is then rewritten from its own old value. Only the source's size and surface
 * translation are used, not its pixels, and with this formula each byte ends up holding the value
 * it had before.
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

public class ComposeDisjointAtop implements IComposer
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
    // srcX2 and srcY2 are the source's right and bottom edges: the drawable width and height plus
    // the surface translation, so width 20 with translation 5 gives 25.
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

      // srcX + dstShareX is the adjusted dstX, so boxes start no earlier than the destination
      // origin; srcX -3 with dstX 10 becomes 0 and 13, and a box starting at x 0 is cut to 13.
      if( x1 < srcX + dstShareX ) x1 = srcX + dstShareX;
      if( y1 < srcY + dstShareY ) y1 = srcY + dstShareY;

      // With srcX2 20, x2 is capped at 20 + 13 = 33; a box left with x2 <= x1 or y2 <= y1 runs no
      // iterations.
      if( x2 > srcX2 + dstShareX ) x2 = srcX2 + dstShareX;
      if( y2 > srcY2 + dstShareY ) y2 = srcY2 + dstShareY;

      for( int y = y1; y < y2; y++ )
      {
        // There is one byte per pixel, so a row starts at y times the stride and dstix steps by
        // one per column.
        int dstix = y * dstStride + x1;

        for( int x = x1; x < x2; x++ )
        {
          byte dv = dstRawStorage[dstix];
          int a = ( 255  * ( 255 - ( dv & 0xFF ) ) ) / 255;
          // a is 255 - d, so this flips it back to d: d 40 gives 215, then 40.
          a = ( a > 255 ? 0 : (255 - a) );
          // A zero destination alpha saturates the factor
          int b = ( dv & 0xFF ) == 0 ? Integer.MAX_VALUE : 0 / ( dv & 0xFF );
          // For nonzero d, 0 / d is 0, so b is 255 only when d is 0.
          if( b > 255 ) b = 255;
          // d 0 gives (0 + 0 + 127) / 255 = 0 and d 100 gives (25500 + 0 + 127) / 255 = 100;
          // adding 0x7F rounds the division to nearest.
          int sa = (255 * a) + ((dv & 0xFF) * b) + (0x7F);
          int da = sa / 255;
          if( da > 255 ) da = 255;
          // The cast keeps the low 8 bits; values above 127 are stored negative and read back
          // unsigned through & 0xFF.
          dstRawStorage[dstix] = (byte)da;
          ++dstix;
        }
      }
    }
  }
}
