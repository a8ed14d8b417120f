/*
 * Rewrites each destination pixel, inside the clip region and within the source picture's
 * rectangle placed at (dstX, dstY), with its own red, green and blue bytes, so the colour channels
 * keep their values and the top byte becomes zero. The source's pixel data is not read; its
 * drawable size and surface translation only bound the area. A null clip becomes the destination
 * drawable's extents. The mask is read per pixel from the destination origin, and values are
 * derived from its channels.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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
 * Renders a Conjoint Over Reverse operation with a component alpha mask:
 * the destination pixels are written back unchanged.
 */
public class ComposeConjointOverReverse implements IComposer
{
    /**
     * The per-component mask, whose raster must be backed by a DataBufferInt, since its data is
     * cast to an int array.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY)
    {
        // Assume b8g8r8:
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Negative source offsets are moved onto the destination start, so the area below begins
        // at the adjusted dstX and dstY.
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

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + (translation.x);
        final int srcY2 = srcPicture.getDrawable().getHeight() + (translation.y);

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each clip box is clamped to the source rectangle mapped onto the destination; a box
            // outside it yields no rows or no columns.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = y * dstStride + dx1;
                // The mask is indexed from (dstX, dstY) with its width as the stride, and advances
                // by one with each destination pixel.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++(dstix), ++(maskix))
                {
                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    // The mask channels are read as red in bits 0-7, green in 8-15 and blue in
                    // 16-23.
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;

                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero;
                    // otherwise the value is 65025 / m, e.g. m 128 gives 508 and m 255 gives 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    // Values above 255, the MAX_VALUE case included, become 0; the rest become 255
                    // minus the value, so 255 gives 0.
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);

                    // The three channels are taken from dv as they are and packed in the same byte
                    // order; only the top byte changes, to zero.
                    final int dr = (dv & 0xFF);
                    final int dg = ((dv >>> 8) & 0xFF);
                    final int db = ((dv >>> 16) & 0xFF);
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
