/*
 * Sets to zero every destination pixel inside the clip region that lies within the source
 * picture's rectangle placed at (dstX, dstY). Only the source drawable's size and surface
 * translation are used, to bound that rectangle; its pixel data is not read. When the clip is null
 * it defaults to the destination drawable's extents. Each clip box is narrowed before its rows are
 * walked, and the mask index advances with the destination index.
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
 * Renders a Conjoint Out operation with a component alpha mask:
 * the covered destination pixels are cleared.
 */
public class ComposeConjointOut implements IComposer
{
    /**
     * The per-component mask, whose raster must be backed by a DataBufferInt, since its data is
     * cast to an int array.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(final BufferedImage maskImage)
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

        // A negative source offset shifts the destination start by the same amount and sets the
        // offset to 0; e.g. srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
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
            // Each box edge is clamped to the source rectangle mapped by toDestX and toDestY; e.g.
            // with dstX 13, a box starting at x 0 starts at 13 instead.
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
                // Destination pixels take one int each, so a row starts at y times the stride in
                // ints.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++(dstix), ++(maskix))
                {
                    final int mv = maskRawStorage[maskix];
                    // The whole int becomes 0, so all three colour channels and the top byte are
                    // cleared, whatever value the mask holds.
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
