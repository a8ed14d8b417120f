/*
 * Darkens each destination pixel by the inverse of the matching source pixel's alpha, leaving out
 * the source colour. Both surfaces' raw int arrays are addressed with their own strides. A null
 * clip is widened to the destination drawable's extents, and a negative source origin is moved
 * onto the destination origin. For every clip box, the part overlapping the mapped source
 * rectangle is rewritten in place, row by row.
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

public class ComposeConjointOutReverse implements IComposer
{
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null)
        {
            // The fallback region covers the destination drawable's full extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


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

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX and toDestY convert source positions to destination positions and stay fixed for
        // the call.
        int toDestX =  dstX - srcX ;
        int toDestY =  dstY - srcY ;

        // Composing
        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if ( dx1 < srcX + toDestX )
            {
                dx1 = srcX + toDestX;
            }

            if ( dy1 < srcY + toDestY )
            {
                dy1 = srcY + toDestY;
            }

            // The right and bottom limits come from the source width and height plus its surface
            // translation, shifted into destination space.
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
                // The source index is derived from the destination position, so both arrays
                // advance together one int per pixel.
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = y * dstStride + dx1;

                for ( int x = dx1; x < dx2; ++x )
                {
                    int sv = srcRawStorage[ srcix ];
                    int dv = dstRawStorage[ dstix ];

                    // fb starts as the source alpha and ends as 0xFF minus it. Alpha 0 gives 255,
                    // and alpha 255 gives 0.
                    int fb = ( 0xFF * (sv >>> 24) / 0xFF );
                    fb = ( fb > 0xFF ? 0 : ( 0xFF - fb ) );
                    // Channel 200 with alpha 64 gives fb 191, so (38200+127)/255 = 150. Alpha 0
                    // keeps 200, because (51000+127)/255 = 200, and alpha 255 yields 0.
                    int dr = ( ( ( ( (dv >>> 16) & 0xFF ) * fb ) + 0x7F ) / 0xFF  );
                    int dg = ( ( ( ( (dv >>> 8) & 0xFF ) * fb ) + 0x7F ) / 0xFF  );
                    int db = ( ( ( ( (dv ) & 0xFF ) * fb ) + 0x7F ) / 0xFF  );
                    // The new colour replaces the destination word, with its top byte cleared.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8) | db;

                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
