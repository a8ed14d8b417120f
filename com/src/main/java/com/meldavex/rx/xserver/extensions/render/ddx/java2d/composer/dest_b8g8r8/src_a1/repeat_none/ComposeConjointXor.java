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
 * Composites a one-bit source mask onto a b8g8r8 destination stored one int per pixel; a set mask
 * bit clears the pixel, a clear bit leaves it as it was.
 */
public class ComposeConjointXor
    implements
    IComposer
{

    public ComposeConjointXor()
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
        // e.g. a stride of 3 words is 96 bits per row, so srcix below counts bits, not words.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // default to the destination drawable's extents when no clip is given
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp out-of-bounds source regions in way XRender does
        if (srcX < 0)
        {
            // e.g. srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, keeping source column 0 on
            // the same destination pixel.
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
        // e.g. srcX = 2, dstX = 10 gives toDestX = 8, so source column 5 lands on destination
        // column 13.
        final int toDestY = dstY - srcY;

        // iterate through the pixels in clip output region, copy the pixels
        // that intersect with source image translated into dst coords.
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim the box to the source mapped into destination space; with no overlap the loops
            // below run zero times. Boxes are not trimmed to the destination buffer.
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
                    // Most significant bit first: bit offset 33 is bit 30 of word 1.
                    int sv = srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f)) & 0x01; // pick out the bit value
                    int dv = dstRawStorage[dstix];

                    // compute pre-factors

                    // for k < 1 then k = k
                    // for k >= 1 then k = 1
                    // for k = not defined then k = 1
                    int faDiv = ((255)*(sv));
                    int fa = (faDiv == 0 ? Integer.MAX_VALUE : ((255)*(255))/faDiv);
                    fa = fa > 255 ? 0 : 255 - fa;
                    int fbDiv = 255;
                    // With the flip on the next line, fb is 255 for a clear bit and 0 for a set
                    // bit.
                    int fb = 255 * ((255)*(sv)) / 255;
                    fb = fb > 255 ? 0 : 255 - fb;

                    // Channel c becomes (c*fb + 127)/255: fb = 255 keeps c (200 gives 51127/255 =
                    // 200), fb = 0 gives 0; bits 24-31 are always written as zero.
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
