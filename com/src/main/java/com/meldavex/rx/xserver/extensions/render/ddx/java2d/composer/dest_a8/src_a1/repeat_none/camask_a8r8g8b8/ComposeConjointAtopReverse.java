/*
 * Blends a one-bit source into an eight-bit alpha destination with the conjoint AtopReverse
 * factors, using the alpha byte of an a8r8g8b8 mask pixel as the source alpha where the source bit
 * is set. compose shifts a negative source origin and trims each clip box to the source's extent
 * in destination space. It then rewrites each covered destination byte in place with integer math
 * scaled by 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtopReverse implements IComposer
{
    /**
     * Read through a DataBufferInt cast, so the image must be backed by ints; its rows are indexed
     * getWidth() ints apart and only bits 24 to 31 of each pixel are used.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse( BufferedImage maskImage )
    {
        this.maskImage = maskImage; // a8r8g8b8
    }

    public void compose( Picture srcPicture,
                         Picture dstPicture,
                         Region dstClipOnSurface,
                         int srcX,
                         int srcY,
                         int dstX,
                         int dstY )
    {
        // Fa = max(0, 1 - Da/Ma), Fb = min(1, sv*Ma/Da), with Ma the mask alpha

        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        byte[] dstData = (byte[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride(); // for 8 bpp

        ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();
        int srcStride = srcSurfaceBuffer.getStorageStride() << 5; // for 1 bpp

        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // no clip given: use the whole destination drawable
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        if ( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }
        if ( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point srcPictureTranslation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );

        // Exclusive end of the source, in the same coordinates as srcX and srcY once the surface
        // translation is added; adding deltaX maps it into destination space for the trim below.
        int srcEndX = srcPicture.getDrawable().getWidth() + srcPictureTranslation.x;
        int srcEndY = srcPicture.getDrawable().getHeight() + srcPictureTranslation.y;

        int deltaX = dstX - srcX;
        int deltaY = dstY - srcY;

        for( Box drawableExtent : dstClipOnSurface )
        {
            int minX = drawableExtent.getX1();
            int minY = drawableExtent.getY1();
            int maxX = drawableExtent.getX2();
            int maxY = drawableExtent.getY2();

            // The box is cut to the mapped source rectangle. If it lies wholly outside, the trim
            // leaves maxX <= minX or maxY <= minY and the loops write nothing.
            if ( minX < srcX + deltaX )
            {
                minX = srcX + deltaX;
            }
            if ( minY < srcY + deltaY )
            {
                minY = srcY + deltaY;
            }
            if ( maxX > srcEndX + deltaX )
            {
                maxX = srcEndX + deltaX;
            }
            if ( maxY > srcEndY + deltaY )
            {
                maxY = srcEndY + deltaY;
            }

            for( int y = minY; y < maxY; y++ )
            {
                int srcix = ( y - deltaY ) * srcStride + ( minX - deltaX );
                int dstix = y * dstStride + minX;
                // The mask is addressed from dstX and dstY, so mask pixel (0,0) sits under the
                // destination origin as adjusted above for a negative source origin.
                int maskix = ( y - dstY ) * maskStride + ( minX - dstX );
                for( int x = minX; x < maxX; x++ )
                {
                    int sv = ( srcData[srcix >> 5] >>> ( 31 - ( srcix & 0x1f ) ) ) & 0x01; // real bit value
                    // The byte read is sign-extended, which is why each later use masks it with
                    // 0x0ff to get 0 to 255.
                    int dv = dstData[dstix]; // 8 bit value

                    int mv = maskData[maskix]; // a8r8g8b8 mask pixel
                    // Fa = 255 - dv*255/ma, or 0 when that ratio exceeds 255
                    // Fb = min(255, sv*ma*255/dv)
                    // Da = Fa*Sa + Fb*Da == sv*ma*Fa + dv*Fb  (sv is a single bit, so Sa is either 0 or ma)
                    int faDivA = ( mv >>> 24 );
                    int tmp = ( faDivA == 0 ) ? Integer.MAX_VALUE : ( ( 255 * ( dv & 0x0ff ) ) / faDivA );
                    // A zero mask alpha gives an infinite ratio and fa 0. A destination at or
                    // above the mask alpha gives tmp of at least 255, so fa is 255 only when dv is
                    // 0.
                    int fa = ( tmp > 255 ) ? 0 : 255 - tmp;
                    int fbDiv = ( dv & 0x0ff );
                    // A zero destination makes fb 255, which is harmless because it multiplies
                    // dv=0; the result is then sv*ma.
                    int tmp2 = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( ( 255 * sv * ( mv >>> 24 ) ) / fbDiv );
                    int fb = ( tmp2 > 255 ) ? 255 : tmp2;
                    // Example with sv=1, dv=100 and ma=200: fa=128 and fb=255, giving
                    // (25600+25500+127)/255 = 200. With sv=0 fb is 0. The +127 rounds to nearest.
                    int dv_new = ( faDivA * sv * fa + ( dv & 0x0ff ) * fb + 127 ) / 255;
                    // The clamp caps the rounded sum at 255 so the narrowing cast cannot wrap.
                    if ( dv_new > 255 )
                    {
                        dv_new = 255;
                    }
                    dstData[dstix] = (byte) dv_new;

                    // increment
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
