/*
 * Writes one source colour, repeated over the clip, through a per-channel mask onto a surface
 * whose ints hold blue in bits 16-23 and red in the low byte. compose walks each clip box row by
 * row, with a destination index and a mask index kept in step. Each position gets a new pixel with
 * a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer
{
    /**
     * Mask pixels hold red in bits 16-23 and blue in the low byte. The width is the row stride,
     * and the origin sits at dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut( final BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only pixel 0 of the source is read, so srcX and srcY play no part.
        int srcValue = srcRawStorage[ 0 ];

        // The cast needs an int-backed raster; any other buffer type throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole drawable.
        if ( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents() );

        for ( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for ( int y = dy1; y < dy2; ++y )
            {
                int dstix = y*dstStride+dx1;
                // Every clip pixel must map inside the mask, or the index runs into another row or
                // off the array.
                int maskix = ( y - dstY )*maskStride+(dx1-dstX);

                for ( int x = dx1; x < dx2; ++x )
                {
                    int maskValue = maskRawStorage[ maskix ];

                    // factor_a
                    int faDivR = (maskValue >>> 16) & 0xff;
                    int faDivG = (maskValue >>> 8) & 0xff;
                    int faDivB = (maskValue) & 0xff;

                    int faR;
                    int faG;
                    int faB;
                    if ( faDivR == 0 )
                        faR = Integer.MAX_VALUE;
                    else
                        faR = 0xff*0xff / faDivR;

                    if ( faDivG == 0 )
                        faG = Integer.MAX_VALUE;
                    else
                        faG = 0xff*0xff / faDivG;
                    if ( faDivB == 0 )
                        faB = Integer.MAX_VALUE;
                    else
                        faB = 0xff*0xff / faDivB;

                    // The factor ends at 0 for every mask value. A value of 0 takes the MAX_VALUE
                    // branch, 1 to 254 give 65025/m above 255, and 255 gives exactly 255, so
                    // 255-255. Example: m=100 gives 650, which maps to 0.
                    faR = faR > 0xff ? 0 : ( 0xff-faR );
                    faG = faG > 0xff ? 0 : ( 0xff-faG );
                    faB = faB > 0xff ? 0 : ( 0xff-faB );

                    // With a zero factor each channel is (s*0+127)/255 = 0 whatever the source.
                    int dr = ((( ( srcValue >>> 16 )& 0xff )*faR) + 0x7f ) / 0xff;
                    int dg = ((( ( srcValue >>> 8 )& 0xff )*faG) + 0x7f) / 0xff;
                    int db = ((( ( srcValue )& 0xff )*faB) + 0x7f) / 0xff;

                    // Source red from bits 16-23 lands in the destination's low byte.
                    dstRawStorage[ dstix ] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
