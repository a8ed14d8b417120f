/*
 * Walks the destination clip, narrowed to the source rectangle placed at the destination offset,
 * and rewrites each byte of the one-byte-per-pixel destination surface. A source factor and a
 * destination factor are derived from the old byte and summed with rounding. For any byte in
 * 0..255 they give 255. The source picture matters only through its size and surface translation,
 * and a mask int index is kept aligned with the destination index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointAtopReverse implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt; the destination storage must be a byte array, or
     * the casts in compose fail.
     */
    public ComposeConjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable iddxDrawable = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = iddxDrawable.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        // Mask storage, one int word per pixel
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // A null clip is replaced by a region over the drawable's extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Move back srcX/srcY to negatives according to composition source into proper area  ( just shift destination )
        if (srcX < 0)
        {
            // Raising a negative source origin to 0 moves the destination by the same amount, so
            // pixels stay paired.
            dstX -= srcX;
            srcX = 0;

        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int xOffset        = 0;
        int dstPixel       = 0;
        int maskAlpha      = 0;

        // toDestX maps a source column to a destination column; srcX + toDestX is dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        // Source Region have { 0, 0, width, height } Considering Destination clip on surface
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dx2 = box.getX2();
            int dy1 = box.getY1();
            int dy2 = box.getY2();

            // Intersect the box with the placed source; if nothing remains, dx2 <= dx1 or dy2 <=
            // dy1 and no pixel is touched.
            if ( dx1 < (srcX + toDestX))
                dx1 = srcX + toDestX;

            if ( dy1 < (srcY + toDestY))
                dy1 = srcY + toDestY;

            if ( dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;

            if ( dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;

            // Byte offset into the destination and int offset into the mask, both for the top-left
            // of the clamped box.
            int storage = dy1 * dstStride + dx1;
            int storageMask = (dy1 - dstY) * maskStride + (dx1 - dstX);


            for (int y = dy1; y < dy2; y++)
            {
                xOffset =  0;

                while (xOffset < dx2 - dx1)
                {
                    dstPixel        = dstRawStorage[storage + xOffset];
                    maskAlpha       = maskRawStorage[storageMask + xOffset];

                    int srcFactor = ( 255 * ( dstPixel & 0xFF ) / 255 );

                    // srcFactor equals d, which never exceeds 255, so it becomes 255 - d; for
                    // example, 100 gives 155.
                    srcFactor = srcFactor > 255 ? 0 : 255 -srcFactor;

                    int dstFactor = ( dstPixel & 0xFF );

                    // Zero maps to Integer.MAX_VALUE instead of dividing. For d in 1..255, 65025 /
                    // d is at least 255, so the clamp leaves 255 in every case.
                    dstFactor = ( dstFactor == 0 ) ? Integer.MAX_VALUE : 65025 / dstFactor;

                    if (dstFactor > 255)
                    {
                        dstFactor = 255;
                    }

                    // 255 * (255 - d) + d * 255 equals 65025, and (65025 + 127) / 255 is 255.
                    int value = 255 * srcFactor + ( dstPixel & 0xFF ) * dstFactor;

                    value = ( value + 127 ) / 255;

                    if (value > 0xFF)
                        value = 0xFF;

                    // Store result
                    dstRawStorage[storage + xOffset] = (byte)value;



                    xOffset ++;
                }
                // Each row restarts at xOffset 0, so both indices realign at dx1.
                storage += dstStride;
                storageMask += maskStride;
            }

        }
    }
}
