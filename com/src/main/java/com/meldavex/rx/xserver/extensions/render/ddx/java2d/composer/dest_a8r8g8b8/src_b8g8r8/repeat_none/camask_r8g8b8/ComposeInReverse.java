/*
 * Scales each destination channel by the matching mask channel in place, over clip boxes narrowed
 * to the source's translated extent; the source contributes only its size and offset, never its
 * pixels. Alpha is multiplied by 255 and so stays unchanged, while red, green and blue take the
 * mask's red, green and blue with rounding.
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

public class ComposeInReverse implements IComposer
{

  /**
   * Mask read as ints, red bits 16-23, green 8-15, blue low; the top byte is not read and the
   * buffer must be a DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeInReverse(BufferedImage maskImage)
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
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
    int maskStride = maskImage.getWidth();
    int dx1, dy1, dx2, dy2, x, y, dstix, maskix;
    int dv, mv, fa, fr, fg, fb, da, dr, dg, db;
    if( dstClipOnSurface == null )
    {
      // no clip given: clip on the drawable extents
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
        dstPicture.getDrawable().getDrawableExtents() );
    }
    // A negative source origin moves to 0 and the destination shifts equally, keeping the
    // alignment.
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
      // Clamps each box to the source extent in destination space; a box outside it draws nothing.
      if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
      if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
      if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
      if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;

      for( y = dy1; y < dy2; y++ )
      {
        dstix = ( y * dstStride ) + dx1;
        // Mask rows and columns count from the adjusted destination origin, not the surface
        // origin.
        maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
        for( x = dx1; x < dx2; x++ )
        {

          dv = dstRawStorage[dstix];

          mv = maskRawStorage[maskix];

          fa = 255;
          fr = ( ( mv >>> 16 ) & 0xFF );
          fg = ( ( mv >>> 8 ) & 0xFF );
          fb = ( ( mv ) & 0xFF );

          // (a*255+127)/255 returns a since 127 < 255, so alpha is kept; red 200 with mask red 128
          // gives 25727/255 = 100.
          da = ( ( ( dv >>> 24 ) * fa ) + 127 ) / 255;
          dr = ( ( ( ( dv >>> 16 ) & 0xFF ) * fr ) + 127 ) / 255;
          dg = ( ( ( ( dv >>> 8 ) & 0xFF ) * fg ) + 127 ) / 255;
          db = ( ( ( ( dv ) & 0xFF ) * fb ) + 127 ) / 255;

          // Writes over the pixel just read; the source buffer is never touched.
          dstRawStorage[dstix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;

          dstix++;
          maskix++;
        }
      }
    }
  }
}
