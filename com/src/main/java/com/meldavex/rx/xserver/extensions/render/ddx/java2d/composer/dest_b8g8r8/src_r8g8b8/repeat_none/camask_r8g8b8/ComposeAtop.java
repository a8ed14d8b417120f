/*
 * Blends source colors onto the destination in place through a per-channel mask. Each output
 * channel is the full source channel plus the destination channel scaled by 255 minus the mask
 * channel, divided by 255 with rounding and capped at 255. Source and mask keep red in bits 16-23
 * and blue in the low byte, while the destination keeps red low and blue in bits 16-23. compose
 * resolves the three int arrays, defaults the clip to the whole destination drawable, and folds
 * negative source offsets into the destination origin. It then trims each clip box to the
 * translated source rectangle and walks it row by row.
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

public class ComposeAtop implements IComposer
{
    /**
     * The mask must be int-backed, because compose casts its buffer to DataBufferInt and uses the
     * image width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage)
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
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Guard against negative source offsets by shifting the destination.
        if (srcX < 0)
        {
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
        // toDestX and toDestY turn source coordinates into destination ones; after the shift
        // above, srcX + toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim the box to the source rectangle in destination space; a box that becomes empty
            // skips the loops.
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
                // Three indices start at the trimmed left edge: the source by undoing toDest, the
                // destination directly, and the mask relative to (dstX, dstY). Each then advances
                // one pixel per column.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Mask bits 16-23 scale the destination's low byte, so the red positions of
                    // the two layouts pair up.
                    int fbR = 255 - ((mv >>> 16) & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - (mv & 0xFF);

                    // Example: source red 200, destination red 100 and mask red 55 give fbR 200
                    // and (51000 + 20000 + 127) / 255 = 278, which the cap lowers to 255.
                    int dr = (((255 * ((sv >>> 16) & 0xFF)) + ((dv & 0xFF) * fbR) + 127) / 255); // 127 is a rounder
                    if (dr > 255)
                        dr = 255;
                    int dg = ((((255 * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG)) + 127) / 255);
                    if (dg > 255)
                        dg = 255;
                    int db = (((255 * (sv & 0xFF)) + ((dv >>> 16) & 0xFF) * fbB) + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // Straight alpha
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
