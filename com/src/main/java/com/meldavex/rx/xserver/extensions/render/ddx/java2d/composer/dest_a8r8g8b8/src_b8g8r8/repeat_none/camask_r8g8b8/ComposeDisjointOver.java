/*
 * Blends the source through a per-channel mask onto the destination in place, over each clip box
 * narrowed to the source's translated extent. Source, destination and mask indexes start at the
 * same pixel of a row and advance together, so all three buffers must cover the clipped area. Each
 * channel's destination weight is the inverted mask divided by the destination alpha, capped at
 * 255.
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

/**
 * Adds the source colour, scaled by the mask, to the destination scaled by a mask-derived factor.
 * The source is read with red in the low byte and blue in bits 16-23.
 */
public class ComposeDisjointOver implements IComposer
{

  /**
   * Mask read as ints with red in bits 16-23, green 8-15 and blue low, top byte unused; compose
   * casts its buffer to DataBufferInt.
   */
  private final BufferedImage maskImage;

  public ComposeDisjointOver(BufferedImage maskImage)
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
    // Moves a negative source origin to 0 and shifts the destination equally, so source column 0
    // keeps its place.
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
      // Clamps each box to the source extent mapped by toDestX and toDestY; a box outside it
      // yields an empty loop.
      if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
      if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
      if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
      if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;

      for( y = dy1; y < dy2; y++ )
      {
        // Maps the destination coordinate back into source storage; destination storage uses
        // surface coordinates directly and the mask counts from dstX, dstY.
        srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
        dstix = ( y * dstStride ) + dx1;
        maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
        for( x = dx1; x < dx2; x++ )
        {
          sv = srcRawStorage[srcix];
          dv = dstRawStorage[dstix];

          mv = maskRawStorage[maskix];

          // With a zero alpha numerator fa is 0, or 255 at zero destination alpha; colour factors
          // are capped at 255 and also take 255 at zero alpha.
          fa = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 0 ) / ( dv >>> 24 );
          fr = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv >>> 16 ) & 0xFF ) ) ) / ( dv >>> 24 );
          fg = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv >>> 8 ) & 0xFF ) ) ) / ( dv >>> 24 );
          fb = ( dv >>> 24 ) == 0 ? Integer.MAX_VALUE : ( 255 * ( 255 - ( ( mv ) & 0xFF ) ) ) / ( dv >>> 24 );
          if( fa > 255 ) fa = 255;
          if( fr > 255 ) fr = 255;
          if( fg > 255 ) fg = 255;
          if( fb > 255 ) fb = 255;

          // 255*255/255 is already 255 and the added term is not negative, so da is always capped
          // to 255.
          da = ( 255 * 255 + ( ( ( dv >>> 24 ) * fa ) + 127 ) ) / 255;
          da = ( da > 255 ) ? 255 : da;
          // Mask red 128, source red 200, destination red 100 at alpha 200: fr is 161, so (25600 +
          // 16100 + 127)/255 = 164.
          dr = ( ( ( mv >>> 16 ) & 0xFF ) * ( ( sv ) & 0xFF ) + ( ( ( ( dv >>> 16 ) & 0xFF ) * fr ) + 127 ) ) / 255;
          dr = ( dr > 255 ) ? 255 : dr;
          dg = ( ( ( mv >>> 8 ) & 0xFF ) * ( ( sv >>> 8 ) & 0xFF ) + ( ( ( ( dv >>> 8 ) & 0xFF ) * fg ) + 127 ) ) / 255;
          dg = ( dg > 255 ) ? 255 : dg;
          db = ( ( mv & 0xFF ) * ( ( sv >>> 16 ) & 0xFF ) + ( ( ( dv & 0xFF ) * fb ) + 127 ) ) / 255;
          db = ( db > 255 ) ? 255 : db;

          dstRawStorage[dstix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;

          srcix++;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
