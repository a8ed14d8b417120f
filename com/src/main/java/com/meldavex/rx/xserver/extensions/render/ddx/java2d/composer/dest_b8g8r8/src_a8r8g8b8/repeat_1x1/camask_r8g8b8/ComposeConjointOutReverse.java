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
 * Scales each destination channel by the inverse of the matching mask channel times the source
 * alpha. Only the source alpha is read; srcX and srcY are not.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse( final BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask image must be backed by a DataBufferInt, and the clip boxes must lie inside it
        // once offset by (dstX, dstY).
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
        int sa = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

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
                int maskix = ( y - dstY )*maskStride+(dx1-dstX);

                for ( int x = dx1; x < dx2; ++x )
                {
                    int dstValue = dstRawStorage[ dstix ];

                    int maskValue = maskRawStorage[ maskix ];

                    // factor_b
                    int fbDiv = 0xff;
                    // 255*m/255 gives back m, the mask times the source alpha, at most 255. The
                    // branch below therefore yields 255 - m, for example 200 for m=55.
                    int fbR = 0xff*((sa * ((maskValue >>> 16) & 0xff) + 127) / 255) / fbDiv;
                    int fbG = 0xff*((sa * ((maskValue >>> 8) & 0xff) + 127) / 255) / fbDiv;
                    int fbB = 0xff*((sa * ((maskValue) & 0xff) + 127) / 255) / fbDiv;

                    fbR = fbR > 0xff ? 0 : ( 0xff-fbR );
                    fbG = fbG > 0xff ? 0 : ( 0xff-fbG );
                    fbB = fbB > 0xff ? 0 : ( 0xff-fbB );

                    // Destination red sits in the low byte but pairs with mask bits 16-23.
                    // Destination blue sits in bits 16-23 and pairs with the mask's low byte.
                    // Example: d=200, m=55 (opaque source) gives (40000+127)/255 = 157.
                    int dr = ((( ( dstValue )& 0xff )*fbR) + 0x7f ) / 0xff;
                    int dg = ((( ( dstValue >>> 8 )& 0xff )*fbG) + 0x7f) / 0xff;
                    int db = ((( ( dstValue >>> 16 )& 0xff )*fbB) + 0x7f) / 0xff;

                    // The top byte of the destination word is cleared.
                    dstRawStorage[ dstix ] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
