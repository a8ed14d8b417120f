/*
 * Blends a one-bit source into an eight-bit alpha destination with the conjoint Atop factors,
 * taking the per-pixel mask alpha from the top byte of an a8r8g8b8 image. compose moves a negative
 * source origin onto the destination and trims each clip box to the source's extent. For each
 * pixel in a box it reads the source bit, the destination byte and the mask alpha, mixes them in
 * integers scaled by 255, and writes the rounded byte back in place.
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

public class ComposeConjointAtop implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointAtop( BufferedImage maskImage )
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
        // Fa = min(1, Da/Ma), Fb = max(0, 1 - sv*Ma/Da), with Ma the mask alpha

        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        byte[] dstData = (byte[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride(); // for 8 bpp

        ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();
        // The stride is counted in 32-bit words; shifting by 5 turns it into bits per row, so
        // srcix below is a bit index. A stride of 3 words gives 96 bits per row.
        int srcStride = srcSurfaceBuffer.getStorageStride() << 5; // for 1 bpp

        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // no clip given: use the whole destination drawable
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // A negative source origin moves to zero and the destination origin moves by the same
        // amount, so deltaX is unchanged but the trimmed boxes start past the columns with no
        // source. Example: srcX=-3, dstX=10 becomes srcX=0, dstX=13, with a delta of 13 in both.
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
                    // Bits are read most significant first: srcix>>5 picks the word and 31 minus
                    // the low five bits picks the bit, so bit index 33 is the second-highest bit
                    // of word 1.
                    int sv = ( srcData[srcix >> 5] >>> ( 31 - ( srcix & 0x1f ) ) ) & 0x01; // real bit value
                    int dv = dstData[dstix]; // 8 bit value

                    int mv = maskData[maskix]; // a8r8g8b8 mask pixel
                    // Fa = min(255, dv*255/ma)
                    // Fb = 255 - sv*ma*255/dv, or 0 when that ratio exceeds 255
                    // Da = Fa*Sa + Fb*Da == sv*ma*Fa + dv*Fb  (sv is a single bit, so Sa is either 0 or ma)
                    int faDivA = ( mv >>> 24 );
                    int tmp = ( faDivA == 0 ) ? Integer.MAX_VALUE : ( ( 255 * ( dv & 0x0ff ) ) / faDivA );
                    int fa = ( tmp > 255 ) ? 255 : tmp;
                    int fbDiv = ( dv & 0x0ff );
                    // A zero destination counts as an infinite ratio, making fb 0. When sv is 0,
                    // tmp2 is 0 and fb is 255, so the pixel keeps its value: (dv*255+127)/255 =
                    // dv.
                    int tmp2 = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( ( 255 * sv * ( mv >>> 24 ) ) / fbDiv );
                    int fb = ( tmp2 > 255 ) ? 0 : 255 - tmp2;
                    // Example with sv=1, dv=100 and ma=200: fa=127, and tmp2=510 so fb=0, giving
                    // (25400+127)/255 = 100. Each of the two products is at most 255*255.
                    int dv_new = ( faDivA * sv * fa + ( dv & 0x0ff ) * fb + 127 ) / 255;
                    // The value is clamped before the byte cast.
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
