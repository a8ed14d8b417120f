/*
 * Walks each box of the destination clip, trimmed to where the source lies, and rewrites every
 * destination pixel from source, destination and per-channel mask. The source alpha sa is 0, so
 * the source term is 0 for every channel. The destination term, 255 times the channel, divides
 * back to the channel itself. The stored int therefore changes only in that repacking drops the
 * old pixel's bits 24-31.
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

public class ComposeSaturate implements IComposer
{
    /**
     * Mask is one int per pixel, with red weight in the low byte, green in bits 8-15 and blue in
     * bits 16-23; its width is also used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage)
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

        // A negative source origin is moved to 0 and the destination origin by the same amount, so
        // source and destination pixels stay paired.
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

        // Source far edges in surface coordinates: width and height plus the picture's surface
        // translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding these to a source coordinate yields the destination coordinate; srcX + toDestX is
        // the adjusted dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is cut to the source's extent; a box outside it ends with dx1 >= dx2 or dy1
            // >= dy2 and is skipped.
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
                // The source index is shifted back by toDest, the destination index is taken
                // straight from the box, and the mask index is relative to dstX and dstY.
                int srcix = ((y-toDestY) * srcStride) + (dx1-toDestX);
                int dstix = (y * dstStride) + (dx1);
                int maskix = ((y - dstY) * maskStride) + (dx1-dstX);

                for( int x = dx1; x < dx2; x++ )
                {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int sa = 0;

                    final int faDivR = (mv & 0x000000FF);
                    final int faDivG = (mv & 0x0000FF00 ) >>> 8;
                    final int faDivB = (mv & 0x00FF0000 ) >>> 16;

                    // Division by a zero mask channel is avoided by MAX_VALUE, clamped to 255
                    // below; with sa 0 a nonzero channel gives 0, so faDivR * faR is 0 either way.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (sa) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (sa) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (sa) / faDivB;
                    if( faR > 255 ) faR = 255;
                    if( faG > 255 ) faG = 255;
                    if( faB > 255 ) faB = 255;

                    // 255 times the destination, divided by 255, keeps the destination exactly.
                    // With mask 0 the source weighted by that mask is 0, so source 200 and
                    // destination 100 give 100. With a nonzero mask the destination channel stays
                    // unchanged too.
                    int dr = (((sv & 0x00FF0000) >>> 16) * faDivR * faR / 255 + (255 * (dv & 0x000000FF)) + 127) / 255;
                    if( dr > 255 ) dr = 255;
                    int dg = (((sv & 0x0000FF00) >>> 8) * faDivG * faG / 255 + (255 * ((dv & 0x0000FF00) >>> 8)) + 127) / 255;
                    if( dg > 255 ) dg = 255;
                    int db = ((sv & 0x000000FF) * faDivB * faB / 255 + (255 * ((dv & 0x00FF0000) >>> 16)) + 127) / 255;
                    if( db > 255 ) db = 255;

                    // Repacked with red in the low byte and blue in bits 16-23, the destination
                    // layout.
                    dstRawStorage[dstix] = db<<16 | dg<<8 | dr;
                    dstix++;
                    srcix++;
                    maskix++;
                }
            }
        }
    }
}
