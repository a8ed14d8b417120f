/*
 * Applies the conjoint In operator from a one-bit source onto an eight-bit alpha destination, with
 * the alpha byte of an a8r8g8b8 mask standing in for source alpha. compose moves a negative source
 * origin onto the destination and trims each clip box to the source rectangle. Each covered
 * destination byte becomes mask alpha times fa where the source bit is set, or 0 where it is
 * clear.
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

public class ComposeConjointIn implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointIn( BufferedImage maskImage )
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
        // Fa = min(1, Da/Ma), Fb = 0, with Ma the mask alpha

        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        byte[] dstData = (byte[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride(); // for 8 bpp

        ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();
        // Word stride times 32 gives the row length in bits, which is the unit the bit index srcix
        // is measured in.
        int srcStride = srcSurfaceBuffer.getStorageStride() << 5; // for 1 bpp

        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // no clip given: use the whole destination drawable
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // Shifting both origins by the same amount keeps deltaX fixed while raising the trim
        // bound, so destination columns that would map to negative source columns are skipped.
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
        // Each box of the clip is handled on its own; only pixels inside a trimmed box are
        // rewritten, and all others are left as they were.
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
                // Mask coordinates are taken relative to dstX and dstY, so the mask image is laid
                // over the destination starting at that origin.
                int maskix = ( y - dstY ) * maskStride + ( minX - dstX );
                for( int x = minX; x < maxX; x++ )
                {
                    // srcix>>5 selects the 32-bit word and 31 minus its low five bits selects the
                    // bit, so bits run from the most significant end; index 0 is bit 31 of word 0.
                    int sv = ( srcData[srcix >> 5] >>> ( 31 - ( srcix & 0x1f ) ) ) & 0x01; // real bit value
                    int dv = dstData[dstix]; // 8 bit value

                    int mv = maskData[maskix]; // a8r8g8b8 mask pixel
                    // Fa = min(255, dv*255/ma)
                    // Da = Fa*Sa == sv*ma*Fa  (sv is a single bit, so Sa is either 0 or ma)
                    int faDivA = ( mv >>> 24 );
                    // A zero mask alpha counts as an infinite ratio, so fa is 255 and the pixel
                    // becomes 0.
                    int tmp = ( faDivA == 0 ) ? Integer.MAX_VALUE : ( ( 255 * ( dv & 0x0ff ) ) / faDivA );
                    // With dv at or above ma the ratio reaches 255 and fa saturates, so the result
                    // is ma itself: dv=200 and ma=100 give (100*255+127)/255 = 100.
                    int fa = ( tmp > 255 ) ? 255 : tmp;
                    // The largest result is (65025+127)/255 = 255, so no clamp is needed. Example
                    // with dv=64 and ma=128: fa=127, and sv=1 gives (16256+127)/255 = 64.
                    int dv_new = ( faDivA * sv * fa + 127 ) / 255;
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
