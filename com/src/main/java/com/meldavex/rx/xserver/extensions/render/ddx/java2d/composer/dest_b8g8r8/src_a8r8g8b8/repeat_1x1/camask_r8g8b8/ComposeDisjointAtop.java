/*
 * Blends one repeated source colour into the destination per mask channel. compose walks each clip
 * box row by row, keeping a destination index and a mask index in step. For each pixel it picks a
 * source factor that is full wherever the mask channel is nonzero, and a destination factor of 255
 * minus the mask times the source alpha. It writes the rounded, clamped sum back with blue in bits
 * 16-23, red in the low byte and a zero top byte.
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

/**
 * Disjoint atop of one repeated source pixel through a per-channel mask onto a b8g8r8 surface. Each
 * mask channel acts as the source's coverage and, times the source alpha, as the destination's.
 */
public class ComposeDisjointAtop implements IComposer
{
    /**
     * Mask pixels hold red in bits 16-23 and blue in the low byte. The image width is the row
     * stride, and the origin sits at dstX, dstY.
     */
    private final BufferedImage maskImage;

    /**
     * The mask is kept as given and read again on every compose call.
     */
    public ComposeDisjointAtop( final BufferedImage maskImage )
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
        // Only source pixel 0 is read, and srcX and srcY are ignored. Its top byte is the alpha
        // used in the destination factor.
        int srcValue = srcRawStorage[ 0 ];

        // The cast needs an int-backed raster; any other buffer type throws ClassCastException.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the drawable's whole extent.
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
                    // Dividing 0 by a nonzero mask channel gives 0, which the step below turns
                    // into a factor of 255. A zero channel takes MAX_VALUE, which that step turns
                    // into 0. Example: m=100 gives 0/100 = 0, then 255-0 = 255.
                    if ( faDivR == 0 )
                        faR = Integer.MAX_VALUE;
                    else
                        faR = 0 / faDivR;

                    if ( faDivG == 0 )
                        faG = Integer.MAX_VALUE;
                    else
                        faG = 0 / faDivG;
                    if ( faDivB == 0 )
                        faB = Integer.MAX_VALUE;
                    else
                        faB = 0 / faDivB;

                    // The result is a source factor of either 0 or 255, set only by whether the
                    // mask channel is zero.
                    faR = faR > 0xff ? 0 : ( 0xff-faR );
                    faG = faG > 0xff ? 0 : ( 0xff-faG );
                    faB = faB > 0xff ? 0 : ( 0xff-faB );

                    // factor_b
                    int fbDiv = 0xff;
                    // 255*(255-m)/255 equals 255 - m, m being the mask times the source alpha,
                    // which already lies in 0..255.
                    int fbR = 0xff*( 0xff-(((srcValue >>> 24) * ((maskValue >>> 16) & 0xff) + 127) / 255) ) / fbDiv;
                    int fbG = 0xff*( 0xff-(((srcValue >>> 24) * ((maskValue >>> 8) & 0xff) + 127) / 255) ) / fbDiv;
                    int fbB = 0xff*( 0xff-(((srcValue >>> 24) * ((maskValue) & 0xff) + 127) / 255) ) / fbDiv;

                    if ( fbR > 0xff ) fbR = 0xff;
                    if ( fbG > 0xff ) fbG = 0xff;
                    if ( fbB > 0xff ) fbB = 0xff;

                    // A mask channel of 0 leaves d unchanged, and 255 under an opaque source gives
                    // s. Example: opaque s=200, d=50, m=100 gives (19890+7750+127)/255 = 108. The
                    // clamp keeps each channel within a byte.
                    int dr = ( ((((( srcValue >>> 16 )& 0xff) * ((maskValue >>> 16) & 0xff) + 127) / 255)*faR) + ((dstValue)& 0xff)*fbR + 0x7f) / 0xff;
                    if ( dr > 0xff ) dr = 0xff;
                    // Green uses bits 8-15 of source, mask and destination alike. Source times
                    // mask is rounded to a byte before fa scales it. Example: 200*100 gives
                    // (20000+127)/255 = 78.
                    int dg = ( ((((( srcValue >>> 8 )& 0xff) * ((maskValue >>> 8) & 0xff) + 127) / 255)*faG) + ((dstValue >>> 8)& 0xff)*fbG + 0x7f) / 0xff;
                    if ( dg > 0xff ) dg = 0xff;
                    // Blue pairs the low bytes of source and mask with destination bits 16-23.
                    int db = ( ((((( srcValue )& 0xff) * (maskValue & 0xff) + 127) / 255)*faB) + ((dstValue >>> 16)& 0xff)*fbB + 0x7f) / 0xff;
                    if ( db > 0xff ) db = 0xff;

                    // Blue returns to bits 16-23 and red to the low byte, matching how the
                    // destination was read.
                    dstRawStorage[ dstix ] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
