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

/**
 * Scales an 8-bit alpha destination by the conjoint InReverse Fb, taken from the source bit and the
 * alpha byte of an a8r8g8b8 mask. The source origin and size also bound the area written.
 */
public class ComposeConjointInReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointInReverse( BufferedImage maskImage )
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
        // Fa = 0, Fb = min(1, sv*Ma/Da), with Ma the mask alpha

        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        byte[] dstData = (byte[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride(); // for 8 bpp

        ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();
        // Multiplying by 32 makes the stride a bit count, so srcix addresses single bits, most
        // significant first.
        int srcStride = srcSurfaceBuffer.getStorageStride() << 5; // for 1 bpp

        // getData() returns a copy of the raster; the mask is only read, with rows packed at the
        // image width.
        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // no clip given: use the whole destination drawable
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // Both origins move together so the source-to-destination offset is kept.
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

            // srcX + deltaX equals dstX, so mask indices stay non-negative.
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
                int maskix = ( y - dstY ) * maskStride + ( minX - dstX );
                for( int x = minX; x < maxX; x++ )
                {
                    int sv = ( srcData[srcix >> 5] >>> ( 31 - ( srcix & 0x1f ) ) ) & 0x01; // real bit value
                    // The byte is signed; it is masked with 0xff wherever it is used.
                    int dv = dstData[dstix]; // 8 bit value

                    int mv = maskData[maskix]; // a8r8g8b8 mask pixel
                    // Fb = min(255, sv*ma*255/dv)
                    // Da = Fa*Sa + Fb*Da == Fb*Da              (Fa is zero)
                    int fbDiv = ( dv & 0x0ff );
                    // A zero destination counts as an infinite ratio and clamps to 255, which is
                    // harmless because the product is still 0.
                    int fb = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( ( 255 * sv * ( mv >>> 24 ) ) / fbDiv );
                    if ( fb > 255 )
                    {
                        fb = 255;
                    }
                    // The product is at most 255*255, so the rounded quotient fits a byte. Example
                    // with sv=1, dv=200 and ma=100: fb=127, giving (25400+127)/255 = 100.
                    int dv_new = ( dv & 0x0ff ) * fb;
                    dv_new = ( dv_new + 127 ) / 255;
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
