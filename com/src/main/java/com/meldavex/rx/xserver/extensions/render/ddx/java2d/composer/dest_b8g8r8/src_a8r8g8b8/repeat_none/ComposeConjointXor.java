package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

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
 * Composes an a8r8g8b8 source onto a b8g8r8 destination without repeat. Both surfaces are read as
 * one int per pixel, and dst pixels outside the mapped source rectangle are left untouched.
 */
public class ComposeConjointXor implements IComposer
{

    /**
     * {@inheritDoc}
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Get handle to surface image to draw to
        final int[] dstRawStorage;
        final int dstStride;
        {
            // Note: x and y translation not used
            final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
            // The cast requires int[] storage, and any other storage type throws
            // ClassCastException here.
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            dstStride = surfaceBuffer.getStorageStride();
        }

        // Get handle to src image
        final int[] srcRawStorage;
        final int srcStride;
        {
            // Note: x and y translation not used
            final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
            srcRawStorage = (int[]) srcBuffer.getRawStorage();
            srcStride = srcBuffer.getStorageStride();
        }

        // If clip region is null, use the extent of the composite region
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Correct alignment of src and dest regions when src x and y is negative
        if (srcX < 0)
        {
            // Shifting dst by the same amount keeps each src pixel paired with the same dst pixel.
            // For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13, so the three columns
            // left of the source are skipped.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY = dstY - srcY;
            srcY = 0;
        }

        // Find src limits
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Translation between src and dest
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Compose
        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Bounds checking. This should be redundant safely and prevents crash if present
            // -- snip -----------------------------------------------------------------------
            if (dx1 < srcX + toDestX)
            {
                // Clamps the box to the source rectangle mapped into dest space. A box lying
                // outside it ends with dx1 >= dx2 or dy1 >= dy2 and draws nothing.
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
            // -- snip -----------------------------------------------------------------------

            for (int y = dy1; y < dy2; y++)
            {
                // Indices are rebuilt for each row from the stride, so padding at the end of a row
                // is never touched.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // Pixel values only:
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // Conjoint Source Alpha; a zero src alpha counts as infinite and gives 0
                    int faDiv = sv >>> 24;
                    // 65025 / alpha is at least 255 for any alpha in 0..255, so fa always ends at
                    // 0. Alpha 255 gives 255 and then 0, and alpha 128 gives 508 and then 0.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : 65025 / faDiv;
                    fa = (fa > 255) ? 0 : 255 - fa;

                    // Conjoint Destination Alpha
                    int fb = 255 * (sv >>> 24) / 255;
                    fb = (fb > 255) ? 0 : 255 - fb;

                    // Final dest red = src.red*fa + dst.red*fb, rounded
                    int dr = ((((((sv >>> 16) & 0xFF) * fa + (dv & 0xFF) * fb) + 127) / 255));
                    if (dr > 255)
                    {
                        dr = 255;
                    }

                    int dg = ((((((sv >>> 8) & 0xFF) * fa + ((dv >>> 8) & 0xFF) * fb) + 127) / 255));
                    if (dg > 255)
                    {
                        dg = 255;
                    }

                    int db = ((((((sv) & 0xFF) * fa + ((dv >>> 16) & 0xFF) * fb) + 127) / 255));
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Blue goes to bits 16-23 and red to the low byte, and the top byte is always
                    // written as 0.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
