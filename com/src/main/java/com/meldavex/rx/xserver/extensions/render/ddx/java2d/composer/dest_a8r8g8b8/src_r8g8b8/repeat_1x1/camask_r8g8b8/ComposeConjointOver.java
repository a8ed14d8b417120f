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
 * Composer for conjoint over compositing operation.
 */
public class ComposeConjointOver implements IComposer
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
    public ComposeConjointOver ( BufferedImage maskImage )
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
        // Only the first source pixel is read, and that one colour is used for every destination
        // pixel. Its alpha byte is ignored, and source alpha is taken as 0xff.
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
                // The mask is indexed relative to (dstX, dstY) with an unpadded row width, so
                // boxes outside it read past the array.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );

                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {
                    final int dv = dstRawStorage[ dstix ];
                    final int mv = maskRawStorage[ maskix ];

                    // Calculating fb alpha, red, green and blue
                    // NOTE: Source values are premultiplied, thus we can't accept values higher than 255!
                    // TODO: Create calculations without branching! If possible...

                    int fbDiv = dv >>> 24;
                    // 0xfe01 is 0xff * 0xff, the fixed source alpha scaled by 255. Zero dest alpha
                    // gives MAX_VALUE, which the clamp below turns into 0 before any multiply.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0xfe01 / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * ( mv >>> 16 & 0xff ) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * ( mv >>> 8 & 0xff ) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * ( mv & 0xff ) / fbDiv;
                    fbA = fbA > 0xff ? 0x00 : 0xff - fbA;
                    fbR = fbR > 0xff ? 0x00 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0x00 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0x00 : 0xff - fbB;

                    // Getting desired result pixel
                    // NOTE: All components except for the alpha are premultiplied themselves here as well
                    // NOTE: Divisions by 255 are rounded to nearest by adding 127 first

                    int da = ( 0xfe01 + ( dv >>> 24 ) * fbA + 0x7f ) / 255;
                    // For any dest alpha, fbA ends as 0, so da is (0xfe01 + 0x7f) / 255 = 0xff.
                    // Every channel is capped at 0xff so the shifts below cannot spill into a
                    // neighbouring byte.
                    da = da > 0xff ? 0xff : da;
                    // Example: source red 0x10, mask red 0xff and dest red 0x80 with fbR 128 give
                    // (4080 + 16384 + 127) / 255 = 80. The sum can reach about twice 0xff, hence the cap.
                    int dr = ( ( mv >>> 16 & 0xff ) * ( sv >>> 16 & 0xff ) + ( dv >>> 16 & 0xff ) * fbR + 0x7f ) / 255;
                    dr = dr > 0xff ? 0xff : dr;
                    int dg = ( ( mv >>> 8 & 0xff ) * ( sv >>> 8 & 0xff ) + ( dv >>> 8 & 0xff ) * fbG + 0x7f ) / 255;
                    dg = dg > 0xff ? 0xff : dg;
                    int db = ( ( mv & 0xff ) * ( sv & 0xff ) + ( dv & 0xff ) * fbB + 0x7f ) / 255;
                    db = db > 0xff ? 0xff : db;
                    dstRawStorage[ dstix ] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }

}
