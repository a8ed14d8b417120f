/*
 * Multiplies the red, green and blue of each destination pixel inside the clip and the source's
 * translated extent by a factor from the matching mask channel and the destination alpha, writing
 * back into the destination's int buffer in place. The source supplies only its size and surface
 * offset for clipping; its pixels are never read. Destination and mask indexes advance together
 * along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointOutReverse implements IComposer
{

  /**
   * Mask read as ints, red in bits 16-23, green 8-15, blue in the low byte; it needs a
   * DataBufferInt raster for the cast in compose.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointOutReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }


  @Override
  public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                       int srcX, int srcY, int dstX, int dstY )
  {
    // TODO: does not consider alphaMap and alphaX/Y
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    int dx1, dy1, dx2, dy2, x, y, dstix, maskix;
    int dv, mv, fa, fr, fg, fb, da, dr, dg, db;
    if( dstClipOnSurface == null )
    {
      // no clip given: clip on the drawable extents
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
        dstPicture.getDrawable().getDrawableExtents() );
    }
    // A negative source origin becomes 0 and the destination origin shifts by the same amount:
    // srcX -5 with dstX 10 gives srcX 0 and dstX 15.
    if( srcX < 0 )
    {
      dstX -= srcX;
      srcX = 0;
    }
    if( srcY < 0 )
    {
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
    int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    for( Box box : dstClipOnSurface )
    {
      dx1 = box.getX1();
      dy1 = box.getY1();
      dx2 = box.getX2();
      dy2 = box.getY2();
      // Narrows each box to the source extent in destination space; a box that misses the source
      // leaves dx1 >= dx2 or dy1 >= dy2 and draws nothing.
      if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
      if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
      if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
      if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;

      for( y = dy1; y < dy2; y++ )
      {
        dstix = ( y * dstStride ) + dx1;
        maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
        for( x = dx1; x < dx2; x++ )
        {
          dv = dstRawStorage[dstix];

          mv = maskRawStorage[maskix];

          // The alpha numerator is zero, so fa is 0, or 255 at zero destination alpha, and da
          // comes out 0 either way. Mask red 128 at alpha 200 gives fr = 32385/200 = 161.
          fa = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 0 ) / ( dv >>> 24 );
          fr = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv >>> 16 ) & 0xFF ) ) ) / ( dv >>> 24 );
          fg = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv >>> 8 ) & 0xFF ) ) ) / ( dv >>> 24 );
          fb = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv ) & 0xFF ) ) ) / ( dv >>> 24 );
          if( fa > 255 ) fa = 255;
          if( fr > 255 ) fr = 255;
          if( fg > 255 ) fg = 255;
          if( fb > 255 ) fb = 255;

          da = ( ( ( dv >>> 24 ) * fa ) + 127 ) / 255;
          // Rounded product of channel and factor: red 100 with fr 161 gives 16227/255 = 63.
          dr = ( ( ( ( dv >>> 16 ) & 0xFF ) * fr ) + 127 ) / 255;
          dg = ( ( ( ( dv >>> 8 ) & 0xFF ) * fg ) + 127 ) / 255;
          db = ( ( ( ( dv ) & 0xFF ) * fb ) + 127 ) / 255;

          dstRawStorage[dstix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
