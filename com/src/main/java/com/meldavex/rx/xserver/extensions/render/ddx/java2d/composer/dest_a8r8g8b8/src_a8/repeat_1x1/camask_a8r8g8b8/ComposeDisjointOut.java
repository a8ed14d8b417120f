/*
 * Replaces each destination pixel inside the clip with an alpha-only value built from one source
 * alpha byte, the mask alpha and the current destination alpha. compose reads the source byte
 * once, uses the drawable's extents when no clip region is passed, and walks each clip box row by
 * row with the destination and mask indices moving together. The red, green and blue of every
 * written pixel are zero, and the mask's color channels are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * pixman based (pixman-combine-component-alpha.c) composition operator.
 */
public class ComposeDisjointOut implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        byte sv = srcRawStorage[ 0 ];

        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for( int y=dy1; y<dy2; y++ )
            {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) aligns with destination (dstX, dstY), and the mask width is the
                // stride. Clip boxes must lie inside the mask at that offset.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for( int x=dx1; x<dx2; x++ )
                {
                    int dv = dstRawStorage[ dstix ];
                    int mv = maskRawStorage[ maskix ];

                    // fa_a is converted from source alpha and maskRawStorage(argb)
                    int faDivA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
                    // A zero divisor yields Integer.MAX_VALUE, which the clamp turns into 255. For
                    // example, dA 128 with source and mask alpha 255 gives 127 * 255 / 255 = 127.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : ( ( (255-( (dv >>> 24)       )) * 255 ) / faDivA);
                    if( faA > 255 ) { faA = 255; }

                    // set dest (a/r/g/b), note ( fa_a * sA * mA )
                    int da = ( (((0xff & sv) * (mv >>> 24) + 127) / 255) * faA + 0x7f ) /  0xff;

                    dstRawStorage[ dstix ] = da << 24;

                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
