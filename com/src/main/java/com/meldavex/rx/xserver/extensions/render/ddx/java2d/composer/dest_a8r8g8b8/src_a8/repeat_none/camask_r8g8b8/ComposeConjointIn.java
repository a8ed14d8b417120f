/*
 * Implements IComposer with a per-pixel loop over a destination int buffer and an 8-bit source
 * byte buffer. compose uses the destination's full extents when given no clip and shifts the
 * destination origin when the source origin is negative. It then trims each clip box to where the
 * source lands and writes every pixel in that area. The stored value depends only on source alpha
 * and the old destination alpha, and the colour bits of each written pixel become zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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

/**
 * Writes source alpha times min(1, destination alpha / source alpha) into 32-bit ARGB pixels in place, clipped to the
 * source bounds.
 */
public class ComposeConjointIn implements IComposer
{
    /**
     * Mask image read on each compose call; its pixel (0,0) lines up with destination point (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts need a destination buffer backed by int[] and a source backed by byte[]; other
        // storage throws ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // getData copies the whole mask on each call, and each mask row is taken to be getWidth
        // ints long.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // TODO: Should technically be intersected with
        // the draw region of srcPicture.

        // Without a clip, compose over the whole destination drawable.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0)
        {
            // Example: srcX -4 with dstX 6 becomes srcX 0 and dstX 10, so toDestX stays 10 and
            // only the left edge of the source area moves to 0.
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source right and bottom edges in surface coordinates, including the picture's surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding these offsets maps a source coordinate onto the destination, and subtracting them
        // maps back.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            // Clip operation to the given clip rects.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip operation to the source picture.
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

            // Compose the result.
            for (int y = dy1; y < dy2; y++)
            {
                // Start offsets are recomputed per row because the strides differ; the clamps
                // above keep dx1 >= dstX and dy1 >= dstY, so the mask offset is never negative,
                // and a box outside the source leaves an empty range.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    final byte sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Compute fa.
                    final int faDivA = sv & 0xFF;
                    // faA is destination alpha over source alpha, scaled to 0..255; a zero source
                    // alpha gives full coverage.
                    int faA = faDivA == 0 ? 255 : 255 * (dv >>> 24) / faDivA;

                    // Mask 1 limit.
                    if (faA > 255) faA = 255;

                    // Compute da.
                    int da = ((sv & 0xFF) * faA + 127) / 255;

                    // da comes out near min(Sa, Da): Sa 200 and Da 100 give faA 127 and da (25400
                    // + 127) / 255 = 100, while Da 255 caps faA at 255 and gives da = Sa; only
                    // alpha is stored, so the old colour becomes 0.
                    dstRawStorage[dstix] = da<<24;

                    // Go to next pixel.
                    srcix++;
                    // Each index steps by one so source, destination and mask stay aligned along
                    // the row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
