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
 * Applies a one-bit source mask to a b8g8r8 int-per-pixel destination: where the bit is 0 the
 * pixel is kept, where it is 1 all three channels become 0.
 */
public class ComposeDisjointAtop
    implements
    IComposer
{

    public ComposeDisjointAtop()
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
        // Bits per source row: the word stride times 32, e.g. 2 words gives 64.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // default to the destination drawable's extents when no clip is given
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp out-of-bounds source regions in way XRender does
        if (srcX < 0)
        {
            // Moving dstX by the same amount srcX rises keeps the pairing: srcX = -4, dstX = 0
            // becomes srcX = 0, dstX = 4.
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
        // Exclusive source edges, so columns srcX..srcX2-1 and rows srcY..srcY2-1 are drawn.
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

            // Clip the box to the translated source; an empty overlap leaves dx1 >= dx2 or dy1 >=
            // dy2 and nothing is written.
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
                // Starting bit offset, e.g. source row 2, column 5 with 64 bits per row gives 133,
                // which is word 4, bit 26.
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
                    int faDiv = ((255)*(sv));
                    int fa = (faDiv == 0 ? Integer.MAX_VALUE : (0)/faDiv);
                    fa = fa > 255 ? 0 : 255 - fa;
                    int fbDiv = 255;
                    // Evaluates to 255 for a clear bit and 0 for a set bit, already within the
                    // clamp below.
                    int fb = 255 * (255 - (255)*(sv)) / 255;
                    if (fb > 255)
                    {
                        fb = 255;
                    }

                    // Rounded scale by fb/255, e.g. a green of 128 with fb = 255 gives (32640 +
                    // 127)/255 = 128; the top byte of the written pixel is always 0.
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
