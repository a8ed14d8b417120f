/*
 * Writes one repeated source colour through a per-channel mask onto a surface whose ints hold blue
 * in bits 16-23 and red in the low byte. compose walks each clip box row by row, advancing a
 * destination index and a mask index together. Each destination pixel is read, blended and written
 * back with a zero top byte.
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
 * Source over destination through a per-channel mask. The source is weighted by the mask, and the
 * destination factor is 255 minus the mask channel times the source alpha.
 */
public class ComposeConjointOver implements IComposer
{
    /**
     * Mask pixels hold red in bits 16-23 and blue in the low byte. The image width is the row
     * stride, and the origin sits at dstX, dstY.
     */
    private final BufferedImage maskImage;

    /**
     * The mask is kept as given and read again on every compose call.
     */
    public ComposeConjointOver( final BufferedImage maskImage )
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
        // used in the destination factors.
        int srcValue = srcRawStorage[ 0 ];

        // The cast requires an int-backed raster; another buffer type throws ClassCastException.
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

                    // factor_b
                    int fbDiv = 0xff;
                    // The inner term rounds alpha times mask into 0..255, and multiplying by 255
                    // then dividing by fbDiv returns it unchanged. Example: alpha 128 and m=200
                    // give (25600+127)/255 = 100.
                    int fbR = 0xff*(((srcValue >>> 24) * ((maskValue >>> 16) & 0xff) + 127) / 255) / fbDiv;
                    int fbG = 0xff*(((srcValue >>> 24) * ((maskValue >>> 8) & 0xff) + 127) / 255) / fbDiv;
                    int fbB = 0xff*(((srcValue >>> 24) * ((maskValue) & 0xff) + 127) / 255) / fbDiv;

                    // As the value stays within 0..255, this yields 255 minus it, 155 in the
                    // example above.
                    fbR = fbR > 0xff ? 0 : ( 0xff-fbR );
                    fbG = fbG > 0xff ? 0 : ( 0xff-fbG );
                    fbB = fbB > 0xff ? 0 : ( 0xff-fbB );

                    // The source term is weighted by the mask; the clamp keeps the sum within a
                    // byte. Example: opaque s=200, d=100, m=55 gives (11000+20000+127)/255 = 122.
                    int dr = ( (((maskValue >>> 16) & 0xff)*(( srcValue >>> 16 )& 0xff)) + ((dstValue)& 0xff)*fbR + 0x7f) / 0xff;
                    if ( dr > 0xff ) dr = 0xff;
                    int dg = ( (((maskValue >>> 8) & 0xff)*(( srcValue >>> 8 )& 0xff)) + ((dstValue >>> 8)& 0xff)*fbG + 0x7f) / 0xff;
                    if ( dg > 0xff ) dg = 0xff;
                    int db = ( ((maskValue & 0xff)*(( srcValue )& 0xff)) + ((dstValue >>> 16)& 0xff)*fbB + 0x7f) / 0xff;
                    if ( db > 0xff ) db = 0xff;

                    // Blue goes back to bits 16-23 and red to the low byte, matching how the
                    // destination was read.
                    dstRawStorage[ dstix ] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
