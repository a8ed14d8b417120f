/*
 * Blends the source colour over the destination. Each source channel counts in full, and each
 * destination channel is weighted by 255 minus the source alpha; the sum is rounded and capped at
 * 255. Both pictures' int arrays are addressed through their strides, and the destination clip (or
 * the drawable's extents when null) limits the work. Each clip box is trimmed to the source
 * rectangle mapped by a fixed offset. The destination is then read and rewritten pixel by pixel.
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

public class ComposeConjointOver implements IComposer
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
            // A null clip falls back to the destination drawable's extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        if ( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }

        // A negative srcY is folded into dstY so that source row 0 lines up with the shifted
        // destination row.
        if ( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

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

            // The box is cut to the mapped source rectangle; an empty result leaves dx1 >= dx2 or
            // dy1 >= dy2, and nothing is drawn.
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
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = y * dstStride + dx1;

                for ( int x = dx1; x < dx2; ++x )
                {
                    int sv = srcRawStorage[ srcix ];
                    int dv = dstRawStorage[ dstix ];

                    // 0xFF * a / 0xFF equals a, so after the next line fb is 0xFF minus the source
                    // alpha.
                    int fb = ( 0xFF * (sv >>> 24) / 0xFF );
                    fb = ( fb > 0xFF ? 0 : ( 0xFF - fb ) );
                    // Source 100, destination 200, alpha 128 gives fb 127, so
                    // (25500+25400+127)/255 = 200.
                    int dr = ( ( ( 0xFF * ( (sv >>> 16) & 0xFF ) ) + ( (dv >>> 16) & 0xFF ) * fb + 0x7F ) / 0xFF  );
                    // Source 200 and destination 200 with alpha 0 sum to (51000+51000+127)/255 =
                    // 400. The cap keeps it at 0xFF so it cannot spill into the next byte.
                    if ( dr > 0xFF )
                    {
                        dr = 0xFF;
                    }
                    int dg = ( ( ( 0xFF * ( (sv >>> 8) & 0xFF ) ) + ( (dv >>> 8) & 0xFF ) * fb + 0x7F ) / 0xFF  );
                    if ( dg > 0xFF )
                    {
                        dg = 0xFF;
                    }
                    int db = ( ( ( 0xFF * ( (sv ) & 0xFF ) ) + ( (dv ) & 0xFF ) * fb + 0x7F ) / 0xFF  );
                    if ( db > 0xFF )
                    {
                        db = 0xFF;
                    }
                    // The three capped channels are packed without a top byte.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8) | db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
