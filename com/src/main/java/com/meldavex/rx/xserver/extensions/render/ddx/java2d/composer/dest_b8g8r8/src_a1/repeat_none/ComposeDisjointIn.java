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
 * Writes 0 to every b8g8r8 destination pixel where the clip overlaps the one-bit source, whatever
 * the mask bit holds; pixels outside that overlap are not touched.
 */
public class ComposeDisjointIn
    implements
    IComposer
{

    public ComposeDisjointIn()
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
        // Source rows are measured in bits: a word stride of 5 gives 160.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // default to the destination drawable's extents when no clip is given
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp out-of-bounds source regions in way XRender does
        if (srcX < 0)
        {
            // Cutting off a negative source origin shifts the destination by the same amount, e.g.
            // srcX = -1, dstX = 3 becomes 0 and 4.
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
        // e.g. srcY = 0, dstY = 20 gives toDestY = 20, so source row 0 is destination row 20.
        final int toDestY = dstY - srcY;

        // iterate through the pixels in clip output region, copy the pixels
        // that intersect with source image translated into dst coords.
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The overlap is the clip box intersected with the source placed in destination space;
            // an empty overlap skips the loops. Nothing here keeps the box inside the destination
            // buffer.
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
                // srcix is a bit offset and dstix an int index; both advance by one per pixel.
                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // The source word is still indexed here, so srcix must stay inside
                    // srcRawStorage even though the output ignores the bit.
                    int sv = srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f)) & 0x01; // pick out the bit value

                    // compute pre-factors

                    // for k < 1 then k = k
                    // for k >= 1 then k = 1
                    // for k = not defined then k = 1
                    int faDiv = ((255)*(sv));
                    int fa = (faDiv == 0 ? Integer.MAX_VALUE : (0)/faDiv);
                    fa = fa > 255 ? 0 : 255 - fa;

                    // The packed pixel is 0 in every channel and in bits 24-31.
                    int dr, dg, db;
                    // unrolled versions for b8g8r8... also maybe pre-compute dx1, dx2, dy1, dy2 values... hmmm
                    int dx = 0;
                    dr = dx;
                    dx = 0;
                    dg = dx;
                    dx = 0;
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
