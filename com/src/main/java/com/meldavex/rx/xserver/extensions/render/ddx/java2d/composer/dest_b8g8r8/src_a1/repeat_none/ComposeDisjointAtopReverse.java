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
 * Masks a b8g8r8 destination with a one-bit source: pixels under a set bit keep their color,
 * pixels under a clear bit are set to 0.
 */
public class ComposeDisjointAtopReverse
    implements
    IComposer
{

    public ComposeDisjointAtopReverse()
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
        // e.g. 4 words per row becomes 128 bits, since each source pixel is one bit.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // default to the destination drawable's extents when no clip is given
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp out-of-bounds source regions in way XRender does
        if (srcX < 0)
        {
            // A negative source origin is cut off and the destination origin moves the same
            // distance: srcX = -2, dstX = 7 becomes srcX = 0, dstX = 9.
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
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // translation from source to destination
        final int toDestX = dstX - srcX;
        // Adding toDestX and toDestY maps source coordinates to destination ones, e.g. srcY = 1,
        // dstY = 6 gives toDestY = 5.
        final int toDestY = dstY - srcY;

        // iterate through the pixels in clip output region, copy the pixels
        // that intersect with source image translated into dst coords.
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These four checks intersect the clip box with the source rectangle in destination
            // space; when no width or height remains the pixel loops do not run.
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
                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // Bit 31 of each word is the leftmost pixel: offset 0 reads bit 31 of word 0,
                    // offset 40 reads bit 23 of word 1.
                    int sv = srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f)) & 0x01; // pick out the bit value
                    int dv = dstRawStorage[dstix];

                    // compute pre-factors

                    // for k < 1 then k = k
                    // for k >= 1 then k = 1
                    // for k = not defined then k = 1
                    int faDiv = ((255)*(sv));
                    int fa = (faDiv == 0 ? Integer.MAX_VALUE : (0)/faDiv);
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                    int fbDiv = 255;
                    int fb = 255 * (255 - (255)*(sv)) / 255;
                    // Flipping 255 - 255*sv gives fb = 255*sv: 0 for a clear bit, 255 for a set
                    // bit.
                    fb = fb > 255 ? 0 : 255 - fb;

                    // Channels are scaled as (c*fb + 127)/255, which returns c exactly at fb = 255
                    // and 0 at fb = 0; bits 24-31 of the pixel are written as 0.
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
