/*
 * Rewrites each byte of a one-byte-per-pixel destination surface, over the destination clip
 * narrowed to the source rectangle placed at the destination offset. Each new value is the old
 * byte scaled by a destination factor and rounded. The source picture matters only through its
 * size and surface translation, and a mask int index is advanced alongside the destination index.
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

public class ComposeConjointInReverse implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt; the destination storage must be a byte array, or
     * the casts in compose fail.
     */
    public ComposeConjointInReverse(BufferedImage maskImage)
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
            // A null clip stands for the drawable's full extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Move back srcX/srcY to negatives according to composition source into proper area  ( just shift destination )
        if (srcX < 0)
        {
            // Fold a negative source origin into the destination so both start aligned; srcY -2
            // with dstY 8 becomes 0 and 10.
            dstX -= srcX;
            srcX = 0;

        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Exclusive source edges, shifted by the picture's surface translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


        int xOffset        = 0;
        int dstPixel       = 0;

        // srcX + toDestX equals dstX, the lowest column the clamps allow.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        // Source Region have { 0, 0, width, height } Considering Destination clip on surface
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dx2 = box.getX2();
            int dy1 = box.getY1();
            int dy2 = box.getY2();

            // Intersect the box with the placed source; an empty intersection makes both loops
            // skip.
            if ( dx1 < (srcX + toDestX))
                dx1 = srcX + toDestX;

            if ( dy1 < (srcY + toDestY))
                dy1 = srcY + toDestY;

            if ( dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;

            if ( dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;

            // Start indices for the box: one byte per destination pixel, one int per mask pixel
            // relative to dstX, dstY.
            int storage = dy1 * dstStride + dx1;
            int storageMask = (dy1 - dstY) * maskStride + (dx1 - dstX);


            for (int y = dy1; y < dy2; y++)
            {
                xOffset =  0;

                while (xOffset < dx2 - dx1)
                {
                    dstPixel        = dstRawStorage[storage + xOffset];
                    int maskAlpha   = maskRawStorage[storageMask + xOffset];


                    int dstFactor = ( dstPixel & 0xFF );

                    // Zero becomes Integer.MAX_VALUE instead of a division by zero. For d in
                    // 1..255, 65025 / d is at least 255, so the clamp below yields 255 for every
                    // byte.
                    dstFactor = ( dstFactor == 0 ) ? Integer.MAX_VALUE : 65025 / dstFactor;

                    if (dstFactor > 255)
                    {
                        dstFactor = 255;
                    }

                    int value = 0;

                    // Smartly suppose srcAlpha is full, A = 1
                    value +=  ( dstPixel & 0xFF ) * dstFactor;

                    value = ( value + 127 ) / 255;

                    // Store result
                    dstRawStorage[storage + xOffset] = (byte)value;

                    xOffset ++;
                }
                // Each row advances both indices by their own stride, and xOffset restarts at dx1.
                storage += dstStride;
                storageMask += maskStride;
            }

        }
    }
}
