/*
 * Blends the source into the destination surface in place, one clip box at a time, each box
 * trimmed to the part the source covers. Source, destination and mask are walked with three
 * indices that step together along each row, and each blended pixel is repacked in the
 * destination's byte order. Only the destination storage is written; the source and mask are only
 * read.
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

/**
 * Draws an r8g8b8 source over a b8g8r8 destination. Channel by channel, the source is weighted by
 * the mask and the destination by its complement.
 */
public class ComposeOver implements IComposer
{
    /**
     * Component-alpha mask as packed ints, with red weight in the low byte and blue weight in bits
     * 16-23; compose reads its pixels afresh on each call.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        @SuppressWarnings( {"unchecked"} )
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        @SuppressWarnings( { "unchecked" } )
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // FIXME: See if the DataBufferInt is correct check
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //  If no clip then clip to the whole drawable.
        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clamping a negative source origin to 0 shifts the destination origin by the same amount:
        // srcX -4 with dstX 0 becomes srcX 0 with dstX 4.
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

        // Far edges of the source in surface coordinates: drawable width and height plus the
        // picture's surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offsets that map a source coordinate to a destination one; srcX + toDestX equals the
        // adjusted dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the area the source covers; if nothing remains, dx1 >= dx2 or dy1
            // >= dy2 and the row loops do no work.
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
                // The source index maps the destination coordinate back through toDest, the
                // destination index uses the box coordinates as they are, and the mask index is
                // relative to dstX and dstY.
                int srcix = ((y-toDestY) * srcStride) + (dx1-toDestX);
                int dstix = (y * dstStride) + (dx1);
                int maskix = ((y - dstY) * maskStride) + (dx1-dstX);

                for( int x = dx1; x < dx2; x++ )
                {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Complement of each mask channel, the weight given to the destination.
                    final int fbR = (255 - (mv & 0x000000FF));
                    final int fbG = (255 - ((mv & 0x0000FF00) >>> 8));
                    final int fbB = (255 - ((mv & 0x00FF0000) >>> 16));

                    // Source red is in bits 16-23, destination red in the low byte. Mask 0 keeps
                    // the destination value. Mask 255 leaves exactly the source value.
                    int dr = ((((sv & 0x00FF0000) >>> 16) * (mv & 0x000000FF)) + ((dv & 0x000000FF) * (fbR)) + 127) / 255;
                    if( dr > 255 ) dr = 255;
                    // With green source 200, destination 100 and mask 128, (25600 + 12700 +
                    // 127)/255 = 150, with the +127 rounding to nearest.
                    int dg = ((((sv & 0x0000FF00) >>> 8) * ((mv & 0x0000FF00) >>> 8)) + (((dv & 0x0000FF00) >>> 8) * (fbG)) + 127) / 255;
                    if( dg > 255 ) dg = 255;
                    int db = (((sv & 0x000000FF) * ((mv & 0x00FF0000) >>> 16)) + (((dv & 0x00FF0000) >>> 16) * (fbB)) + 127) / 255;
                    if( db > 255 ) db = 255;

                    // Red goes to the low byte; bits 24-31 of the old pixel are dropped.
                    dstRawStorage[dstix] = db<<16 | dg<<8 | dr;
                    dstix++;
                    srcix++;
                    maskix++;
                }
            }
        }
    }
}
