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
 * Rewrites each destination pixel with its own three colour channels. The stored value depends
 * only on the destination pixel; the source drawable's size and surface translation only bound the
 * area visited.
 */
public class ComposeConjointOverReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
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
            // The offset is kept: srcX -3 and dstX 10 become 0 and 13.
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
                // After clipping, dx1 >= dstX and dy1 >= dstY, and a box clipped to nothing runs
                // no iterations.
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
                // The mask is indexed from (dstX, dstY) with packed rows, so it must cover the
                // clipped area.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // fa = 1 / mask.alpha, scaled to 0..255
                    int faDivR = ( mv >>> 16 ) & 0xFF;
                    int faDivG = ( mv >>> 8 ) & 0xFF;
                    int faDivB = ( mv ) & 0xFF;
                    // A zero channel maps to Integer.MAX_VALUE instead of dividing by zero, and
                    // the next step turns anything above 255 into 0. A mask of 128 gives 65025 /
                    // 128 = 508, also above 255.
                    int faR = ( faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR );
                    int faG = ( faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG );
                    int faB = ( faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB );

                    // Subtract the alpha from 1.
                    faR = ( faR > 255 ? 0 : 255 - faR );
                    faG = ( faG > 255 ? 0 : 255 - faG );
                    faB = ( faB > 255 ? 0 : 255 - faB );

                    // The destination colour is kept unchanged.
                    dstRawStorage[dstix] = ( ( ( dv >>> 16 ) & 0xFF ) << 16 ) | ( ( ( dv >>> 8 ) & 0xFF ) << 8 ) | ( ( dv ) & 0xFF );
                }
            }
        }
    }
}
