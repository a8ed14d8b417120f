/*
 * Combines one repeated source colour with the destination through a per-channel mask, on a
 * surface storing blue in bits 16-23 and red in the low byte. compose walks each clip box row by
 * row, keeping destination and mask indexes in step. For each pixel it derives a source factor
 * from the mask, adds the full destination and writes the result back with a zero top byte.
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

public class ComposeConjointOverReverse implements IComposer
{
    /**
     * Mask pixels hold red in bits 16-23 and blue in the low byte. The image width is the row
     * stride, and the origin sits at dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse( final BufferedImage maskImage )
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
        // Only source pixel 0 is read; srcX and srcY are ignored, and its alpha byte is not used.
        int srcValue = srcRawStorage[ 0 ];

        // The cast needs an int-backed raster; any other buffer type throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the drawable's whole extent.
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
                // Each clip pixel must map inside the mask, or the index runs into another row or
                // off the array.
                int maskix = ( y - dstY )*maskStride+(dx1-dstX);

                for ( int x = dx1; x < dx2; ++x )
                {
                    int dstValue = dstRawStorage[ dstix ];

                    int maskValue = maskRawStorage[ maskix ];

                    // factor_a
                    int faDivR = (maskValue >>> 16) & 0xff;
                    int faDivG = (maskValue >>> 8) & 0xff;
                    int faDivB = (maskValue) & 0xff;

                    int faR;
                    int faG;
                    int faB;
                    // A zero mask channel takes MAX_VALUE, so the clamp below maps it to 0 without
                    // dividing by zero.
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

                    // Every mask value ends at a factor of 0. Values 1 to 254 give 65025/m above
                    // 255, and 255 gives 255, so 255-255. Example: m=51 gives 1275, clamped to 0.
                    faR = faR > 0xff ? 0 : ( 0xff-faR );
                    faG = faG > 0xff ? 0 : ( 0xff-faG );
                    faB = faB > 0xff ? 0 : ( 0xff-faB );

                    // With a zero source factor each channel is (255*d+127)/255, which is d itself
                    // because 127 is below 255. Example: d=90 gives 23077/255 = 90, so each pixel
                    // keeps its value.
                    int dr = ( ((( srcValue >>> 16 )& 0xff)*faR) + (0xff*((dstValue)& 0xff)) + 0x7f) / 0xff;
                    if ( dr > 0xff ) dr = 0xff;
                    int dg = ( ((( srcValue >>> 8 )& 0xff)*faG) + (0xff*((dstValue >>> 8)& 0xff)) + 0x7f) / 0xff;
                    if ( dg > 0xff ) dg = 0xff;
                    int db = ( ((( srcValue )& 0xff)*faB) + (0xff*((dstValue >>> 16)& 0xff)) + 0x7f) / 0xff;
                    if ( db > 0xff ) db = 0xff;

                    // Blue returns to bits 16-23 and red to the low byte; the top byte is written
                    // as zero.
                    dstRawStorage[ dstix ] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
