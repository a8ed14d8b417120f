/*
 * Scales each channel of a destination surface, red in the low byte, by the matching channel of a
 * mask and writes the result in place. The source picture supplies only geometry: its origin, size
 * and surface translation bound the area written, but its pixels are never read. Each clip box is
 * trimmed to that area, and destination and mask indices advance together along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeInReverse implements IComposer
{
    /**
     * Mask pixels hold one weight per channel, red in the low byte and blue in bits 16-23;
     * indexing treats each mask row as exactly width ints long.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        @SuppressWarnings( {"unchecked"} )
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // FIXME: See if the DataBufferInt is correct check
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //  If no clip then clip to the whole drawable.
        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin to 0 also moves the destination origin by the same
        // amount, so the two stay aligned.
        if( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }

        if( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Far edges of the source in surface coordinates, used below to bound each box.
        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box that falls outside the source area ends with dx1 >= dx2 or dy1 >= dy2 and
            // writes nothing.
            if( dx1 < (srcX+toDestX) )
            {
                dx1 = srcX + toDestX;
            }

            if( dy1 < (srcY+toDestY) )
            {
                dy1 = srcY+toDestY;
            }

            if( dx2 > srcX2+toDestX )
            {
                dx2 = srcX2+toDestX;
            }

            if( dy2 > srcY2+toDestY )
            {
                dy2 = srcY2+toDestY;
            }

            for( int y = dy1; y < dy2; y++ )
            {
                int dstix = (y * dstStride) + (dx1);
                // Mask coordinates are relative to dstX and dstY, so mask pixel (0,0) sits on the
                // destination origin.
                int maskix = ((y - dstY) * maskStride) + (dx1-dstX);

                for( int x = dx1; x < dx2; x++ )
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int fbR, fbG, fbB;
                    final int dr, dg, db;

                    fbR = (mv & 0x000000FF);
                    fbG = (mv & 0x0000FF00) >>> 8;
                    fbB = (mv & 0x00FF0000) >>> 16;

                    // Destination 200 with mask 128 gives (25600 + 127)/255 = 100; mask 255 keeps
                    // the value exactly, and mask 0 gives 0.
                    dr = ((dv & 0x000000FF) * fbR + 127) / 255;
                    dg = (((dv & 0x0000FF00) >>> 8) * fbG + 127) / 255;
                    db = (((dv & 0x00FF0000) >>> 16) * fbB + 127) / 255;

                    // Channels are repacked in the destination order; the old pixel's bits 24-31
                    // are dropped.
                    dstRawStorage[dstix] = db<<16 | dg<<8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
