/*
 * Combines each destination colour at full weight with the source colour weighted by a factor
 * derived from the source alpha. The result is rounded, capped per channel, and written back into
 * the 24-bit destination. Both pictures' raw int storage and strides are taken up front. A null
 * clip becomes the destination drawable's extents, and a negative source origin is moved onto the
 * destination. Each clip box is trimmed to the mapped source rectangle before its rows are
 * processed in place.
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

public class ComposeConjointOverReverse implements IComposer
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
            // Without a clip, the whole destination drawable is processed.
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

        // These offsets map source coordinates onto the destination for every box.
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

            // srcX2 and srcY2 include the source surface translation, shifted here into
            // destination space.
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
                // Source and destination indices start at matching positions and then both advance
                // by one int per pixel.
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = y * dstStride + dx1;

                for ( int x = dx1; x < dx2; ++x )
                {
                    int sv = srcRawStorage[ srcix ];
                    int dv = dstRawStorage[ dstix ];

                    int faDiv = sv >>> 24;
                    // Alpha 0 takes MAX_VALUE, alpha 1..254 gives a quotient above 255, and alpha
                    // 255 gives 255.
                    int fa = ( faDiv == 0 ? Integer.MAX_VALUE : 0xFE01 / faDiv );
                    // Checked against each of those cases, fa comes out 0 for every alpha.
                    fa = ( fa > 0xFF ? 0 : ( 0xFF - fa ) );
                    // With fa at 0, this reduces to (d*255+127)/255, which equals the destination
                    // channel d; for example 200 stays 200.
                    int dr = ( ( ( ( (sv >>> 16) & 0xFF ) * fa ) + ( (dv >>> 16) & 0xFF ) * 0xFF + 0x7F ) / 0xFF  );
                    // The cap keeps a channel from spilling into the neighbouring byte when
                    // packed.
                    if ( dr > 0xFF )
                    {
                        dr = 0xFF;
                    }
                    int dg = ( ( ( ( (sv >>> 8) & 0xFF ) * fa ) + ( (dv >>> 8) & 0xFF ) * 0xFF + 0x7F ) / 0xFF  );
                    if ( dg > 0xFF )
                    {
                        dg = 0xFF;
                    }
                    int db = ( ( ( ( (sv ) & 0xFF ) * fa ) + ( (dv ) & 0xFF ) * 0xFF + 0x7F ) / 0xFF  );
                    if ( db > 0xFF )
                    {
                        db = 0xFF;
                    }
                    // The destination word is rewritten from the three channels, so its top byte
                    // is cleared.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8) | db;


                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
