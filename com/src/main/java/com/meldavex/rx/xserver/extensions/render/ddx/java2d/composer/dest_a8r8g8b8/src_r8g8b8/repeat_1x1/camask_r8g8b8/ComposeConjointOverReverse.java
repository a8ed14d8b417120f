package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composer for conjoint over reverse compositing operation.
 */
public class ComposeConjointOverReverse implements IComposer
{
    /**
     * Mask whose red, green and blue bytes give per-channel coverage; its alpha byte is never
     * read. Mask pixel (0,0) lines up with destination pixel (dstX, dstY).
     */
    private final BufferedImage maskImage;

    /**
     * Constructs composer.
     *
     * @param maskImage src picture with applied CA
     */
    public ComposeConjointOverReverse ( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void compose ( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable ().getDDXDrawable ();
        final IDDXDrawable srcOwner = srcPicture.getDrawable ().getDDXDrawable ();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
        final int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage ();
        final int dstStride = surfaceBuffer.getStorageStride ();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer ();
        final int[] srcRawStorage = ( int[] ) srcBuffer.getRawStorage ();
        // Only the first source pixel is read and repeated over the whole area. Its alpha byte is
        // ignored, and source alpha is taken as 0xff.
        final int sv = srcRawStorage[ 0 ];
        final int[] maskRawStorage = ( ( DataBufferInt ) maskImage.getData ().getDataBuffer () ).getData ();
        final int maskStride = maskImage.getWidth ();
        // With no clip, the whole drawable is composed. Clip boxes must lie inside the mask placed
        // at (dstX, dstY).
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance ().createRegion ( dstPicture.getDrawable ().getDrawableExtents () );
        }

        // We are using region boxes directly
        for ( final Box box : dstClipOnSurface )
        {
            final int dx1 = box.getX1 ();
            final int dy1 = box.getY1 ();
            final int dx2 = box.getX2 ();
            final int dy2 = box.getY2 ();

            for ( int y = dy1; y < dy2; y++ )
            {
                // Computing initial offsets
                int dstix = y * dstStride + dx1;
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );

                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {
                    final int dv = dstRawStorage[ dstix ];
                    final int mv = maskRawStorage[ maskix ];

                    // Calculating fa alpha, red, green and blue
                    // NOTE: Source values are premultiplied, thus we can't accept values higher than 255!
                    // TODO: Create calculations without branching! If possible...

                    int faDivA = 0xff;
                    int faDivR = mv >>> 16 & 0xff;
                    int faDivG = mv >>> 8 & 0xff;
                    int faDivB = mv & 0xff;
                    // The alpha divisor is the constant 0xff, so it needs no zero guard. faA
                    // reduces to the dest alpha, and after the step below it is 0xff minus the
                    // dest alpha.
                    int faA = 0xff * ( dv >>> 24 ) / faDivA;
                    // A zero mask channel gives MAX_VALUE, which the clamp turns into 0, so the
                    // source adds nothing to that channel. Example: dest alpha 64 and mask red 128
                    // give 255 * 64 / 128 = 127, so faR = 128.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff * ( dv >>> 24 ) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff * ( dv >>> 24 ) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff * ( dv >>> 24 ) / faDivB;
                    // The clamp must come before any multiply, or MAX_VALUE would overflow.
                    faA = faA > 0xff ? 0x00 : 0xff - faA;
                    faR = faR > 0xff ? 0x00 : 0xff - faR;
                    faG = faG > 0xff ? 0x00 : 0xff - faG;
                    faB = faB > 0xff ? 0x00 : 0xff - faB;

                    // Getting desired result pixel
                    // NOTE: All components except for the alpha are premultiplied themselves here as well
                    // NOTE: Divisions by 255 are rounded to nearest by adding 127 first

                    int da = faA + ( dv >>> 24 );
                    // Alpha is not divided by 255 because faA is already on the 0..255 scale, with
                    // source alpha 0xff.
                    da = da > 0xff ? 0xff : da;
                    // The destination keeps full weight (0xff * channel), while the masked
                    // source is scaled by faR. The cap keeps the sum within one byte for packing.
                    int dr = ( ( ( sv >>> 16 & 0xff ) * ( mv >>> 16 & 0xff ) + 0x7f ) / 255 * faR + 0xff * ( dv >>> 16 & 0xff ) + 0x7f ) / 255;
                    dr = dr > 0xff ? 0xff : dr;
                    int dg = ( ( ( sv >>> 8 & 0xff ) * ( mv >>> 8 & 0xff ) + 0x7f ) / 255 * faG + 0xff * ( dv >>> 8 & 0xff ) + 0x7f ) / 255;
                    dg = dg > 0xff ? 0xff : dg;
                    int db = ( ( ( sv & 0xff ) * ( mv & 0xff ) + 0x7f ) / 255 * faB + 0xff * ( dv & 0xff ) + 0x7f ) / 255;
                    db = db > 0xff ? 0xff : db;
                    dstRawStorage[ dstix ] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }

}
