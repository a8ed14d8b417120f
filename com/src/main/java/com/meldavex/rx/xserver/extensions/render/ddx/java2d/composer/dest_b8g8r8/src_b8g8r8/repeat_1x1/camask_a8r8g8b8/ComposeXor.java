/*
 * Multiplies each color channel in a clipped area of a packed-int destination by 255 minus the
 * matching channel of a per-pixel mask, divides by 255 with rounding, and writes the result back
 * with the top byte cleared; the source picture is not read. compose takes the destination array
 * and a copy of the mask, and it uses the drawable extents if no clip is given. It then walks each
 * box row by row, advancing destination and mask indices in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/** camask_a8r8g8b8 */
public class ComposeXor implements IComposer
{
    /**
     * Component-alpha mask placed with its first pixel at (dstX, dstY). It must be int-packed, and
     * its width serves as the stride.
     */
    private final BufferedImage maskImage;

    public ComposeXor( final BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( final Picture srcPicture,
                         final Picture dstPicture,
                         Region dstClipOnSurface,
                         final int srcX,
                         final int srcY,
                         final int dstX,
                         final int dstY )
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData copies the image, so the loop reads a snapshot of the mask.
        final int[] maskRawStorage = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
        final int maskStride = maskImage.getWidth();

        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                                            dstPicture.getDrawable().getDrawableExtents() );
        }

        for( final Box box: dstClipOnSurface )
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for( int y = dy1; y < dy2; y++ )
            {
                int dstIndex = y * dstStride + dx1;
                // Example: dstX 2, dstY 1, row 4, dx1 5 and mask width 8 give 3 * 8 + 3 = 27. The
                // clip must lie within the mask area.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

                for( int x = dx1; x < dx2; x++ )
                {
                    final int dstPixel = dstRawStorage[ dstIndex ];
                    final int maskPixel = maskRawStorage[ maskIndex ];

                    // A mask channel of 0 keeps the destination channel and 255 clears it; mask
                    // red is bits 16-23, while destination red is bits 0-7.
                    int fbR = 255 - ((maskPixel >>> 16) & 0xFF);
                    int fbG = 255 - ((maskPixel >>>  8) & 0xFF);
                    int fbB = 255 - ((maskPixel       ) & 0xFF);

                    /* dR = ( sR * faR## + dR * fbR## + 127) / 255
                     * dG = ( sG * faG## + dG * fbG## + 127) / 255
                     * dB = ( sB * faB## + dB * fbB## + 127) / 255
                     */
                    int dr = ( ((dstPixel       ) &0xFF) * fbR + 127 ) / 255;
                    int dg = ( ((dstPixel >>>  8) &0xFF) * fbG + 127 ) / 255;
                    int db = ( ((dstPixel >>> 16) &0xFF) * fbB + 127 ) / 255;

                    // Bits 24-31 of each stored word are always 0.
                    dstRawStorage[ dstIndex ] = (db << 16) | (dg << 8) | dr;

                    ++dstIndex;
                    ++maskIndex;
                }
            }
        }
    }

}
