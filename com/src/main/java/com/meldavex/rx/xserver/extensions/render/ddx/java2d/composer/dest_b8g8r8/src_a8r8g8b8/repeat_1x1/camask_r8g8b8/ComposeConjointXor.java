/*
 * Combines one repeated source colour with the destination through a per-channel mask, on a
 * surface storing blue in bits 16-23 and red in the low byte. compose walks each clip box row by
 * row, advancing destination and mask indexes together. Per pixel it derives a source factor from
 * the mask alone and a destination factor from the mask times the source alpha. It then sums the
 * weighted terms, clamps each channel and writes the pixel back with a zero top byte.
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

public class ComposeConjointXor implements IComposer
{
    /**
     * Mask pixels hold red in bits 16-23 and blue in the low byte. The image width is the row
     * stride, and the origin sits at dstX, dstY.
     */
    private final BufferedImage maskImage;

    /**
     * The mask is kept as given and read again on each compose call.
     */
    public ComposeConjointXor( final BufferedImage maskImage )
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
        // that feeds the destination factor.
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
                    // A zero mask channel takes MAX_VALUE, so the clamp maps it to 0 without a
                    // division by zero.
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

                    // For every mask value the factor ends at 0. Values 1 to 254 give 65025/m
                    // above 255, and 255 gives 255, so 255-255. Example: m=85 gives 765, clamped
                    // to 0.
                    faR = faR > 0xff ? 0 : ( 0xff-faR );
                    faG = faG > 0xff ? 0 : ( 0xff-faG );
                    faB = faB > 0xff ? 0 : ( 0xff-faB );

                    // factor_b
                    int fbDiv = 0xff;
                    // Dividing 255*m by 255 returns m, the mask times the source alpha, so the
                    // destination factor is 255 - m.
                    int fbR = 0xff*(((srcValue >>> 24) * ((maskValue >>> 16) & 0xff) + 127) / 255) / fbDiv;
                    int fbG = 0xff*(((srcValue >>> 24) * ((maskValue >>> 8) & 0xff) + 127) / 255) / fbDiv;
                    int fbB = 0xff*(((srcValue >>> 24) * ((maskValue) & 0xff) + 127) / 255) / fbDiv;

                    // The rounded product lies in 0..255, so this yields 255 minus it. Example:
                    // alpha 255 and m=55 give (14025+127)/255 = 55, so fb is 200.
                    fbR = fbR > 0xff ? 0 : ( 0xff-fbR );
                    fbG = fbG > 0xff ? 0 : ( 0xff-fbG );
                    fbB = fbB > 0xff ? 0 : ( 0xff-fbB );

                    // The source term is always zero, which leaves d*(255-m)/255 rounded. Example:
                    // d=200, m=55 (opaque source) gives (40000+127)/255 = 157. Destination red (low
                    // byte) pairs with mask bits 16-23.
                    int dr = ( ((( srcValue >>> 16 )& 0xff)*faR) + ((dstValue)& 0xff)*fbR + 0x7f) / 0xff;
                    if ( dr > 0xff ) dr = 0xff;
                    int dg = ( ((( srcValue >>> 8 )& 0xff)*faG) + ((dstValue >>> 8)& 0xff)*fbG + 0x7f) / 0xff;
                    if ( dg > 0xff ) dg = 0xff;
                    // Destination blue comes from bits 16-23 and pairs with source blue and the
                    // mask's low byte.
                    int db = ( ((( srcValue )& 0xff)*faB) + ((dstValue >>> 16)& 0xff)*fbB + 0x7f) / 0xff;
                    if ( db > 0xff ) db = 0xff;

                    // Blue goes back to bits 16-23 and red to the low byte; the top byte is
                    // written as zero.
                    dstRawStorage[ dstix ] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
