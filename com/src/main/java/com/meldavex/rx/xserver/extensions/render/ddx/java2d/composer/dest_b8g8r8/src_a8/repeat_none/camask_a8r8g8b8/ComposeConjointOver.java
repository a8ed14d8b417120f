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
 * Multiplies each destination channel by 255 minus the matching mask channel times the source
 * alpha. The source drawable's size and surface translation also bound the area; only its alpha is
 * read.
 */
public class ComposeConjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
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
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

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
                // Clipping keeps dx1 >= dstX and dy1 >= dstY, so both mask coordinates stay
                // non-negative; a box clipped to nothing is skipped by the loops.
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
                // The mask's origin is (dstX, dstY) and its row length is the image width, so mask
                // rows must be packed.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // Interpret mask: the intensity of each channel is used as alpha.
                    int fbDiv = 255;
                    // The mask holds red in bits 16-23 and blue in the low byte; each fb is a
                    // value 0..255.
                    int fbR = ( 255 * ( (sa * (( mv >>> 16 ) & 0xFF) + 127) / 255 ) ) / fbDiv;
                    int fbG = ( 255 * ( (sa * (( mv >>> 8 ) & 0xFF) + 127) / 255 ) ) / fbDiv;
                    int fbB = ( 255 * ( (sa * (( mv ) & 0xFF) + 127) / 255 ) ) / fbDiv;

                    // Subtract the alpha from 1.
                    fbR = ( fbR > 0xFF ? 0x00 : 0xFF - fbR );
                    fbG = ( fbG > 0xFF ? 0x00 : 0xFF - fbG );
                    fbB = ( fbB > 0xFF ? 0x00 : 0xFF - fbB );

                    // Blend mask with destination
                    int dr = ( ( ( dv ) & 0xFF ) * fbR + 127 ) / 255;
                    int dg = ( ( ( dv >>> 8 ) & 0xFF ) * fbG + 127 ) / 255;
                    int db = ( ( ( dv >>> 16 ) & 0xFF ) * fbB + 127 ) / 255;
                    // The top byte of the written pixel is always 0.
                    dstRawStorage[dstix] = ( db << 16 ) | ( dg << 8 ) | dr;
                }
            }
        }
    }
}
