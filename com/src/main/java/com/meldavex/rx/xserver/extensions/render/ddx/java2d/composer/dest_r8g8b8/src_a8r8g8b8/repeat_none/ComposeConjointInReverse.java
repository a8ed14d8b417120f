/*
 * Scales each destination pixel's RGB by the alpha of the matching source pixel; the source's own
 * colour channels are not used. Setup is the same as the other composers: raw int storage and
 * strides for both pictures, the whole drawable as the clip when none is given, a negative source
 * origin pushed onto the destination, and a fixed source-to-destination offset. Each clip box is
 * intersected with the source rectangle mapped into destination space. The destination is then
 * read and rewritten in place, one row at a time.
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

public class ComposeConjointInReverse implements IComposer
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
            // A null clip means the whole destination drawable; its extents become a one-region
            // clip.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        if ( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }

        // Same shift as for x: srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
        if ( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // The right and bottom source edges include the surface translation, while the left and
        // top edges are srcX and srcY as given.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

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
                // The source row is the destination row minus toDestY. After that, both indices
                // step by one per column, so each row's pixels must be contiguous in their arrays.
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = y * dstStride + dx1;

                for ( int x = dx1; x < dx2; ++x )
                {
                    int sv = srcRawStorage[ srcix ];
                    // The destination is read before it is overwritten, because the result is
                    // built from its current colour.
                    int dv = dstRawStorage[ dstix ];

                    // 0xFF * a / 0xFF equals a for any alpha 0..255, so fb is the source alpha
                    // itself.
                    int fb = ( 0xFF * (sv >>> 24) / 0xFF );
                    if ( fb > 0xFF )
                    {
                        fb = 0xFF;
                    }

                    // Red 200 with alpha 128 gives (25600+127)/255 = 100. Alpha 0 gives black, and
                    // alpha 255 gives (200*255+127)/255 = 200, leaving the channel unchanged.
                    int dr = ( ( ( ( (dv >>> 16) & 0xFF ) * fb ) + 0x7F ) / 0xFF  );
                    int dg = ( ( ( ( (dv >>> 8) & 0xFF ) * fb ) + 0x7F ) / 0xFF  );
                    int db = ( ( ( ( (dv ) & 0xFF ) * fb ) + 0x7F ) / 0xFF  );
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8) | db;

                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
