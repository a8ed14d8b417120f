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
 * Composer for conjoint out reverse compositing operation.
 */
public class ComposeConjointOutReverse implements IComposer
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
    public ComposeConjointOutReverse ( BufferedImage maskImage )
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
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
        final int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage ();
        final int dstStride = surfaceBuffer.getStorageStride ();
        // The cast needs an int-packed image. Using the width as the stride needs rows stored with
        // no padding between them.
        final int[] maskRawStorage = ( ( DataBufferInt ) maskImage.getData ().getDataBuffer () ).getData ();
        final int maskStride = maskImage.getWidth ();
        // With no clip, the whole drawable is composed. Every clip box must lie inside the mask
        // placed at (dstX, dstY), or the mask index leaves the array.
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

            // Box edges x2 and y2 are exclusive, so an empty box writes nothing.
            for ( int y = dy1; y < dy2; y++ )
            {
                // Computing initial offsets
                int dstix = y * dstStride + dx1;
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );

                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {
                    final int dv = dstRawStorage[ dstix ];
                    final int mv = maskRawStorage[ maskix ];

                    // Calculating fb alpha, red, green and blue
                    // NOTE: Source values are premultiplied, thus we can't accept values higher than 255!
                    // TODO: Create calculations without branching! If possible...

                    int fbDiv = dv >>> 24;
                    // Zero destination alpha gives Integer.MAX_VALUE, which the clamp below turns
                    // into a factor of 0. The clamp must run before any multiply, or MAX_VALUE
                    // would overflow. Example: dest alpha 0x80 and mask red 0x40 give 255 * 64 /
                    // 128 = 127, so fbR = 128.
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

                    int da = ( ( dv >>> 24 ) * fbA + 0x7f ) / 255;
                    // Example: dest red 200 with fbR 128 gives (25600 + 127) / 255 = 100.
                    int dr = ( ( dv >>> 16 & 0xff ) * fbR + 0x7f ) / 255;
                    int dg = ( ( dv >>> 8 & 0xff ) * fbG + 0x7f ) / 255;
                    int db = ( ( dv & 0xff ) * fbB + 0x7f ) / 255;
                    dstRawStorage[ dstix ] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }

}
