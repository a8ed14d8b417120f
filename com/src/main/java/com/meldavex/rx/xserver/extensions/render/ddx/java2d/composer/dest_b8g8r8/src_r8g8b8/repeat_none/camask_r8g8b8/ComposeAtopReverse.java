/*
 * Scales each destination pixel in place by a per-channel mask. Each color byte is multiplied by
 * the mask byte for the same color, divided by 255 with rounding, and written back with the top
 * byte zero. The mask keeps red in bits 16-23, while the destination keeps red in its low byte.
 * compose resolves the destination and mask int arrays, defaults the clip to the whole drawable,
 * folds negative source offsets into the destination origin, then trims each clip box to the
 * translated source rectangle; source pixels are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeAtopReverse implements IComposer
{
    /**
     * The mask must be int-backed, because compose casts its buffer to DataBufferInt and uses the
     * image width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage)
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
            // Example: srcX -4 and dstX 2 become srcX 0 and dstX 6.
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

            // Trim to the source rectangle in destination space; an empty box skips the loops.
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
                // Mask pixel (0,0) sits at destination (dstX, dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The factors are the raw mask bytes, so 255 keeps a channel and 0 clears it.
                    int fbR = (mv >>> 16) & 0xFF;
                    int fbG = (mv >>> 8) & 0xFF;
                    int fbB = (mv & 0xFF);

                    // Example: red 200 with mask red 128 gives (25600 + 127) / 255 = 100; the
                    // largest inputs give 65152 / 255 = 255, so every result stays within a byte.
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
