/*
 * Composites one source over the destination, reading the mask's red, green and blue bytes as
 * three separate coverages. compose folds a negative source origin into the destination offset and
 * clips each destination clip box to the translated source rectangle. It then walks the source,
 * destination and mask arrays with three indexes that advance together. Results are rounded,
 * clamped and written back in place with a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * Adds the b8g8r8 source, weighted by the mask byte, to the r8g8b8 destination, with the
 * destination scaled per channel by 255 minus the mask byte.
 */
public class ComposeOver
    implements IComposer
{
    /**
     * Mask whose (0,0) lines up with the adjusted (dstX, dstY); its alpha byte is not read.
     */
    private final BufferedImage maskImage;


    public ComposeOver( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }


    /**
     * srcX/srcY pick the source pixel that lands on dstX/dstY; the destination array is changed in
     * place.
     */
    public void compose( Picture srcPicture,
                         Picture dstPicture,
                         Region dstClipOnSurface,
                         int srcX,
                         int srcY,
                         int dstX,
                         int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must be int-backed or the casts throw ClassCastException before any write.
        int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = ( int[] ) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Raster copy of the mask, which must be int-packed; its rows are stepped by the image
        // width.
        int[] maskRawStorage = ( ( DataBufferInt ) ( maskImage.getData().getDataBuffer() ) ).getData();
        int maskStride = maskImage.getWidth();

        if ( dstClipOnSurface == null )
        {
            // With no clip, the full destination drawable is used, bounded below by the source
            // rectangle.
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // Shifting the destination by the amount the source origin is raised keeps pixels paired;
        // srcX -3, dstX 10 becomes srcX 0, dstX 13.
        if ( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }

        if ( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        // Exclusive source corner in its own storage, offset by the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for ( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are narrowed to the source rectangle in destination space; one lying outside
            // gives empty loops.
            if ( dx1 < srcX + toDestX )
            {
                dx1 = srcX + toDestX;
            }
            if ( dy1 < srcY + toDestY )
            {
                dy1 = srcY + toDestY;
            }
            if ( dx2 > srcX2 + toDestX )
            {
                dx2 = srcX2 + toDestX;
            }
            if ( dy2 > srcY2 + toDestY )
            {
                dy2 = srcY2 + toDestY;
            }

            for ( int y = dy1; y < dy2; ++y )
            {
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX ); // offset by toDest so we don't have to offset srcX every iteration
                int dstix = y * dstStride + dx1;
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX ); // offset by dst so we don't have to offset maskX every iteration
                for ( int x = dx1; x < dx2; ++x )
                {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Destination weight per channel is the complement of the mask channel.
                    int fbR = 0xff - ( ( mv >>> 16 ) & 0xff );
                    int fbG = 0xff - ( ( mv >>> 8 ) & 0xff );
                    int fbB = 0xff - ( ( mv ) & 0xff );

                    // Source red is the low byte of the b8g8r8 pixel. The source is weighted by its
                    // mask byte, so the two weights add up to 255, e.g. src 200, dst 100, mask 0:
                    // (0 + 25500 + 127) / 255 = 100.
                    int dr = ( ( ( ( mv >>> 16 ) & 0xff ) * ( sv & 0xff ) + ( ( dv >>> 16 ) & 0xff ) * fbR + 0x7f ) / 0xff );
                    if ( dr > 0xff )
                    {
                        dr = 0xff;
                    }

                    // Green is the middle byte in both formats. With mask 255 the destination
                    // drops out, e.g. src 200 gives (51000 + 0 + 127) / 255 = 200.
                    int dg = ( ( ( ( mv >>> 8 ) & 0xff ) * ( ( sv >>> 8 ) & 0xff ) + ( ( dv >>> 8 ) & 0xff ) * fbG + 0x7f ) / 0xff );
                    if ( dg > 0xff )
                    {
                        dg = 0xff;
                    }

                    // Source blue is bits 16 to 23 of the b8g8r8 word and goes to the low byte of
                    // the result.
                    int db = ( ( ( mv & 0xff ) * ( ( sv >>> 16 ) & 0xff ) + ( ( dv ) & 0xff ) * fbB + 0x7f ) / 0xff );
                    if ( db > 0xff )
                    {
                        db = 0xff;
                    }

                    // Top byte is written as 0.
                    int v = ( dr << 16 ) | ( dg << 8 ) | db;

                    dstRawStorage[dstix] = v;

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
