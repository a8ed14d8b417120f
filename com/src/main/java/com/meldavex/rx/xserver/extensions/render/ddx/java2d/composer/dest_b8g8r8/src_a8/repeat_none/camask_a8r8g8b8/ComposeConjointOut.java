package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Clears the destination inside the clipped area. Source pixels are never read; the source
 * drawable's size and surface translation only limit where zeros go.
 */
public class ComposeConjointOut implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int
            srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        // Get data which backs the surface of the destination picture
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

        // Get number of ints per scanline of the destination surface.
        int dstStride = surfaceBuffer.getStorageStride();

        // Get data which backs the surface of the mask image
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        // Get number of ints per scanline of the mask image
        int maskStride = maskImage.getWidth();

        // If no clip region is set - build one with the extents of the destination picture.
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source positions are supported by creating an offset between destination and source.
        if ( srcX < 0 )
        {
            // Shifting both keeps the offset: srcX -3 with dstX 10 becomes 0 and 13, so clearing
            // still starts at destination column 13.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if ( srcY < 0 )
        {
            dstY = dstY - srcY;
            srcY = 0;
        }

        // Determine the maximum extent of the source picture.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for ( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Skip parts of the destination region (defined by the applied clip region) that can never hit
            // the source.
            if ( dx1 < srcX + toDestX )
            {
                // A box left with dx1 >= dx2 or dy1 >= dy2 after clipping writes nothing.
                dx1 = srcX + toDestX;
            }
            if ( dy1 < srcY + toDestY )
            {
                dy1 = srcY + toDestY;
            }
            if ( dx2 > srcX2 + toDestX )
            {
                dx2 = srcX2 + toDestX;
            }
            if ( dy2 > srcY2 + toDestY )
            {
                dy2 = srcY2 + toDestY;
            }

            for ( int y = dy1; y < dy2; y++ )
            {
                int dstix = y * dstStride + dx1;
                // The mask is still indexed from (dstX, dstY) with packed rows, so it must cover
                // the whole clipped area or the read throws ArrayIndexOutOfBoundsException.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {
                    int mv = maskRawStorage[maskix];

                    // The destination pixel is cleared.
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
