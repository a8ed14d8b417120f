/*
 * Sets the bytes of an 8-bit-per-pixel destination surface in place, over the destination clip
 * restricted to the source rectangle placed at the destination origin. A null clip is taken as the
 * whole destination drawable. Each box is first trimmed to the shifted source bounds. Only the
 * source's width, height and surface translation enter the computation, and the per-pixel formula
 * gives 255 for every old destination value.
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

public class ComposeDisjointOver implements IComposer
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
    // The source edges are its width and height plus the surface translation.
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

      // Box starts rise to the adjusted destination origin; srcX -5 with dstX 0 gives a start of
      // 5.
      if( x1 < srcX + dstShareX ) x1 = srcX + dstShareX;
      if( y1 < srcY + dstShareY ) y1 = srcY + dstShareY;

      // Box ends fall to the shifted source edge, and an emptied box runs no iterations.
      if( x2 > srcX2 + dstShareX ) x2 = srcX2 + dstShareX;
      if( y2 > srcY2 + dstShareY ) y2 = srcY2 + dstShareY;

      for( int y = y1; y < y2; y++ )
      {
        // dstix begins at the first byte of the row and advances one byte per pixel.
        int dstix = y * dstStride + x1;

        for( int x = x1; x < x2; x++ )
        {
          byte dv = dstRawStorage[dstix];
          // A zero destination alpha saturates the factor
          int a = ( dv & 0xFF ) == 0 ? Integer.MAX_VALUE : 0 / ( dv & 0xFF );
          // a is 255 for d 0 and 0 for any other d, since 0 / d is 0.
          if( a > 255 ) a = 255;
          // d * a is 0 in both cases, so sa is 65025 + 0 + 127 = 65152.
          int sa = ((255 * 255) + ((dv & 0xFF) * a) + (0x7F));
          // 65152 / 255 is 255, so every byte in the area becomes 255.
          int da = sa / 255;
          if( da > 255 ) da = 255;
          dstRawStorage[dstix] = (byte)da;
          ++dstix;
        }
      }
    }
  }
}
