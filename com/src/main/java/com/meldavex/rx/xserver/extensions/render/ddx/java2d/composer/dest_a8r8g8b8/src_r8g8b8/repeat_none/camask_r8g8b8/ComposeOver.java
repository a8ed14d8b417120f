/*
 * Draws an opaque source over an a8r8g8b8 destination through a per-channel mask. Each colour
 * channel becomes the source value plus the destination value scaled by one minus the mask
 * channel, and every pixel written has alpha 255. The clip defaults to the destination drawable's
 * extents, and negative source origins shift both origins. Each clip box is then trimmed to the
 * source extent mapped into destination space. Source, destination and mask indices advance
 * together along each row, and each starts from its own stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeOver implements IComposer
{
    /**
     * Mask whose red, green and blue bytes weight the destination channels; its top byte is never
     * read.
     */
    private final BufferedImage maskImage;

    public ComposeOver(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // The cast works only if the mask raster is backed by a DataBufferInt. maskStride is the
        // image width, so mask rows are read as exactly width ints.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region dstClip = dstClipOnSurface;
        if (dstClip == null) {
            // There must always be a destination clip.
            dstClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

            // Clamp the area to blit from the source into an area that is accessible.
            if (srcX < 0)
            {
                // Both origins move by the same amount to stay aligned: srcX -3 with dstX 4
                // becomes srcX 0 and dstX 7.
                dstX -= srcX;
                srcX = 0;
            }
            if (srcY < 0)
            {
                dstY -= srcY;
                srcY = 0;
            }

            final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
            final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
            final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

            // Offset from source to destination coordinates. The source pixel for destination (x,
            // y) is (x - toDestX, y - toDestY).
            final int toDestX = dstX - srcX;
            final int toDestY = dstY - srcY;
            for (final Box box : dstClip)
            {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();

                // Boxes are cut to the source rectangle in destination space. If a box falls
                // outside it, dx2 <= dx1 or dy2 <= dy1 and nothing is drawn.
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

                // will render at dx1, dy1 in dst
                for (int y = dy1; y < dy2; y++)
                {
                    // The source row start mirrors the destination position through toDestX and
                    // toDestY. srcStride and dstStride are kept separate because the two buffers
                    // can differ in row length.
                    int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                    int dstix = y * dstStride + dx1;
                    // Mask coordinates are relative to the destination origin, which may have been
                    // shifted, so mask (0,0) sits at dstX, dstY.
                    int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                    for (int x = dx1; x < dx2; x++)
                    {
                        final int sv = srcRawStorage[srcix];
                        final int dv = dstRawStorage[dstix];
                        final int mv = maskRawStorage[maskix];

                        int fbR, fbG, fbB, fbA;
                        // fb is one minus the mask channel on a 0..255 scale, so full mask
                        // coverage (255) discards that destination channel.
                        fbR = 255 - ((mv >>> 16) & 255);
                        fbG = 255 - ((mv >>> 8) & 255);
                        fbB = 255 - (mv & 255);
                        fbA = 0;

                        int da, dr, dg, db;
                        // alpha multiply source and dest by 255 but have no zero term in
                        // our factor. So we need to divide by 255, with correct rounding.
                        da = (255*255 + (dv >>> 24) * fbA + 127) / 255;
                        // da is always 255 here: with fbA 0 it is (65025 + 127) / 255 = 255, so
                        // this cap never changes it.
                        if (da > 255) da = 255;
                        // The source counts with full weight (255) and the destination with fb.
                        // For example, s 100, d 200 and mask 128 give fb 127, and (25500 + 25400 +
                        // 127) / 255 = 200.
                        dr = (255 * ((sv >>> 16) & 255) + ((dv >>> 16) & 255) * fbR + 127) / 255;
                        // The sum can reach nearly 2 * 255 * 255, so each colour channel is capped
                        // at 255 before it is packed.
                        if (dr > 255) dr = 255;
                        dg = (255 * ((sv >>> 8) & 255) +((dv >>> 8) & 255) * fbG + 127) / 255;
                        if (dg > 255) dg = 255;
                        db = (255 * (sv & 255) + (dv & 255) * fbB + 127) / 255;
                        if (db > 255) db = 255;

                        // The channels are repacked as a8r8g8b8 in place, and all three indices
                        // then step one pixel right.
                        dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db << 0);
                        ++ srcix;
                        ++ dstix;
                        ++ maskix;
                    }
                }
            }
    }
}
