package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Keeps b8g8r8 destination pixels under a set source bit and clears those under a clear bit,
 * within the overlap of the clip and the one-bit source.
 */
public class ComposeDisjointInReverse
    implements
    IComposer
{

    public ComposeDisjointInReverse()
    {
    }

    @Override
    public void compose(
        Picture srcPicture,
        Picture dstPicture,
        Region dstClipOnSurface,
        int srcX,
        int srcY,
        int dstX,
        int dstY
        )
    {
        // get surface pixels
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // get source pixels (stride converted from words to bits)
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int []) srcBuffer.getRawStorage();
        // 32 pixels per word: a stride of 3 words becomes 96 bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // default to the destination drawable's extents when no clip is given
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp out-of-bounds source regions in way XRender does
        if (srcX < 0)
        {
            // Keeps source and destination aligned when the source origin is negative: srcX = -5,
            // dstX = 2 becomes srcX = 0, dstX = 7.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY = dstY - srcY;
            srcY = 0;
        }

        // compute source bounds
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom source edges, exclusive, including the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // translation from source to destination
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // iterate through the pixels in clip output region, copy the pixels
        // that intersect with source image translated into dst coords.
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Intersect with the translated source; if the box misses it, start meets or passes
            // end and no pixel is written.
            if (dx1 < srcX + toDestX)
            {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY)
            {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX)
            {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY)
            {
                dy2 = srcY2 + toDestY;
            }

            // loop through pixels, clip to image bounds
            for (int y = dy1; y < dy2; y++)
            {
                // Row times bits per row plus column: row 1, column 3 with 96 bits per row is
                // offset 99, which is word 3, bit 28.
                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    int sv = srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f)) & 0x01; // pick out the bit value
                    int dv = dstRawStorage[dstix];

                    // compute pre-factors

                    // for k < 1 then k = k
                    // for k >= 1 then k = 1
                    // for k = not defined then k = 1
                    int fbDiv = 255;
                    int fb = 255 * (255 - (255)*(sv)) / 255;
                    // After this flip fb equals 255*sv: 255 for a set bit, 0 for a clear one.
                    fb = fb > 255 ? 0 : 255 - fb;

                    // Adding 127 before dividing by 255 makes fb = 255 return each channel
                    // unchanged, e.g. red 1 gives 382/255 = 1; fb = 0 gives 0. The top byte is
                    // written as 0.
                    int dr, dg, db;
                    // unrolled versions for b8g8r8... also maybe pre-compute dx1, dx2, dy1, dy2 values... hmmm
                    int dx = ((dv & 0xff) * fb + ((255) / 2)) / (255);
                    dr = dx;
                    dx = ((dv >>> 8 & 0xff) * fb + ((255) / 2)) / (255);
                    dg = dx;
                    dx = ((dv >>> 16 & 0xff) * fb + ((255) / 2)) / (255);
                    db = dx;

                    // write composited value
                        dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++srcix;
                    ++dstix;
                }
            }
        }

    }

}
