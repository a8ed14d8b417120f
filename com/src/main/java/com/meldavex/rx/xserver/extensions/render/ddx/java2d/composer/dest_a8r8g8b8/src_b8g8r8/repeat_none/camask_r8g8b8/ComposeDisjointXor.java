/*
 * Mixes source and destination per channel in place, each weighted by its own factor: a foreground
 * factor from the destination's remaining alpha divided by the mask channel, and a background
 * factor from the inverted mask divided by the destination alpha. Clip boxes are narrowed to the
 * source's translated extent, and source, destination and mask indexes step together along each
 * row. Source channels are scaled by their mask channel, rounded, before the foreground factor
 * applies.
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

public class ComposeDisjointXor implements IComposer
{

  /**
   * Mask read as ints, red bits 16-23, green 8-15, blue low; its channels serve both as divisors
   * and as source scales.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointXor(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }


  @Override
  public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                       int srcX, int srcY, int dstX, int dstY )
  {
    // TODO: does not consider alphaMap and alphaX/Y
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    int srcStride = srcBuffer.getStorageStride();
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    int dx1, dy1, dx2, dy2, x, y, srcix, dstix, maskix;
    int sv, dv, mv, fa, fr, fg, fb, da, dr, dg, db;
    if( dstClipOnSurface == null )
    {
      // no clip given: clip on the drawable extents
      dstClipOnSurface = RegionFactory.getInstance().createRegion(
        dstPicture.getDrawable().getDrawableExtents() );
    }
    // A negative source origin becomes 0, shifting the destination origin by the same amount.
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
      // Clamps each box to the source extent in destination space; boxes outside it leave empty
      // loops.
      if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
      if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
      if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
      if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;

      for( y = dy1; y < dy2; y++ )
      {
        srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
        dstix = ( y * dstStride ) + dx1;
        maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
        for( x = dx1; x < dx2; x++ )
        {
          sv = srcRawStorage[srcix];
          dv = dstRawStorage[dstix];

          mv = maskRawStorage[maskix];

          int foreDivA = 255;
          int foreDivR = ( ( mv >>> 16 ) & 0xFF );
          int foreDivG = ( ( mv >>> 8 ) & 0xFF );
          int foreDivB = ( ( mv ) & 0xFF );

          // fa reduces to 255 minus destination alpha; each colour factor is 255*(255-alpha)/mask
          // channel, capped at 255, and a zero mask channel gives 255. Mask red 128 at alpha 200
          // gives fr = 14025/128 = 109.
          fa = ( 255 * ( 255 - ( dv >>> 24 ) ) ) / foreDivA;
          fr = foreDivR == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( dv >>> 24 ) ) ) / foreDivR;
          fg = foreDivG == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( dv >>> 24 ) ) ) / foreDivG;
          fb = foreDivB == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( dv >>> 24 ) ) ) / foreDivB;
          if( fa > 255 ) fa = 255;
          if( fr > 255 ) fr = 255;
          if( fg > 255 ) fg = 255;
          if( fb > 255 ) fb = 255;

          int backDivA = ( dv >>> 24 );

          // Background factors: ba is 0 unless destination alpha is 0, then 255; colour factors
          // are 255*(255-mask)/alpha capped, e.g. 161 for mask 128 at alpha 200.
          int ba = backDivA == 0 ? Integer.MAX_VALUE : ( 0 ) / backDivA;
          int br = backDivA == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv >>> 16 ) & 0xFF ) ) ) / backDivA;
          int bg = backDivA == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv >>> 8 ) & 0xFF ) ) ) / backDivA;
          int bb = backDivA == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv ) & 0xFF ) ) ) / backDivA;
          if( ba > 255 ) ba = 255;
          if( br > 255 ) br = 255;
          if( bg > 255 ) bg = 255;
          if( bb > 255 ) bb = 255;

          // Checked case by case, da equals 255 minus destination alpha: at alpha 200,
          // (255*55+127)/255 = 55; at alpha 0, (65025+127)/255 = 255.
          da = ( ( 255 * fa ) + ( ( dv >>> 24 ) * ba ) + 127 ) / 255;
          if( da > 255 ) da = 255;
          // Source red comes from the low byte and blue from bits 16-23, each scaled by its mask
          // channel.
          dr = ( ( ( ( ( sv ) & 0xFF ) * foreDivR + 127 ) / 255 ) * fr + ( ( ( dv >>> 16 ) & 0xFF ) * br ) + 127 ) / 255;
          // Source red 200, mask red 128, destination red 100 at alpha 200: scaled source is 100,
          // then (100*109 + 100*161 + 127)/255 = 106.
          if( dr > 255 ) dr = 255;
          dg = ( ( ( ( ( sv >>> 8 ) & 0xFF ) * foreDivG + 127 ) / 255 ) * fg + ( ( ( dv >>> 8 ) & 0xFF ) * bg ) + 127 ) / 255;
          if( dg > 255 ) dg = 255;
          db = ( ( ( ( ( sv >>> 16 ) & 0xFF ) * foreDivB + 127 ) / 255 ) * fb + ( ( dv & 0xFF ) * bb ) + 127 ) / 255;
          if( db > 255 ) db = 255;

          dstRawStorage[dstix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;

          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
