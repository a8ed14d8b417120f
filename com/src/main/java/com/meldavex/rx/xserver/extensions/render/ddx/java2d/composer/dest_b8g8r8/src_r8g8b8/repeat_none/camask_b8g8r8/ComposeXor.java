/*
 * Darkens each destination pixel in place by the complement of a per-channel mask. Each color byte
 * of the destination word is multiplied by 255 minus the matching mask byte, divided by 255 with
 * rounding, and written back with the top byte zero. compose resolves the destination's int
 * backing array and the mask's int data, defaults the clip to the whole drawable, and folds
 * negative source offsets into the destination origin. It then trims each clip box to the
 * translated source rectangle and walks it row by row. Only the source picture's extent is used;
 * its pixels are not read.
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

public class ComposeXor implements IComposer
{
    /**
     * The mask is read as ints with a row stride equal to its width; compose casts its buffer to
     * DataBufferInt, so an image with any other buffer type throws.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Guard against negative source offsets by shifting the destination.
        if (srcX < 0)
        {
            // Example: srcX -3 and dstX 10 become srcX 0 and dstX 13, so source column 0 lines up
            // with destination column 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim to the source rectangle expressed in destination space, where srcX + toDestX
            // equals dstX; if the box becomes empty the loops below do nothing.
            if (dx1 < (srcX + toDestX))
            {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY))
            {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX))
            {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY))
            {
                dy2 = srcY2 + toDestY;
            }

            // Straight componentwise computation.

            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) sits at destination (dstX, dstY), after any shift above.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Red takes the mask's low byte, the same position as the destination's red.
                    int fbR = 255 - (mv & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - ((mv >>> 16) & 0xFF);

                    // Example: destination red 200 with mask byte 127 gives fbR 128 and (25600 +
                    // 127) / 255 = 100; a mask byte of 0 keeps the channel and 255 clears it.
                    int dr = (((dv & 0xFF) * fbR) + 127) / 255; // 127 is a rounder
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0xFF) * fbB) + 127) / 255;

                    // Straight alpha
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
