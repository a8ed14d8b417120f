/*
 * Composites into an a8r8g8b8 destination surface through a per-channel mask: each destination
 * colour channel keeps only the share that the mask leaves over, and destination alpha is cleared
 * to zero. compose resolves the destination clip, shifts both origins so the source start is
 * non-negative, and trims each clip box to the source picture's extent mapped into destination
 * space. Source pixels are never read; the source picture only bounds the area written.
 * Destination and mask indices then advance together along each row of each trimmed box.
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

public class ComposeOutReverse implements IComposer
{
    /**
     * Mask whose red, green and blue bytes give per-channel coverage; its top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The cast works only if the mask raster is backed by a DataBufferInt. maskStride takes
        // the image width as the row length, so the index maths reads rows of exactly width ints.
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
                // Moving both origins by the same amount keeps source and destination aligned:
                // srcX -5 with dstX 10 becomes srcX 0 and dstX 15.
                dstX -= srcX;
                srcX = 0;
            }
            if (srcY < 0)
            {
                dstY -= srcY;
                srcY = 0;
            }

            final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
            // Right and bottom source bounds, including the translation from
            // PictureComposeJ2D.getSurfaceTranslation; adding toDestX and toDestY moves them into
            // destination coordinates for the box trimming.
            final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
            final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

            final int toDestX = dstX - srcX;
            final int toDestY = dstY - srcY;
            // Each box is cut to [dstX, srcX2 + toDestX) by [dstY, srcY2 + toDestY). If that
            // leaves x2 <= x1 or y2 <= y1, the loops below run zero times.
            for (final Box box : dstClip)
            {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();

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
                    int dstix = y * dstStride + dx1;
                    // The mask is indexed from the destination origin, which may have been shifted
                    // above, so mask pixel (0,0) lines up with dstX, dstY.
                    int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                    for (int x = dx1; x < dx2; x++)
                    {
                        final int dv = dstRawStorage[dstix];
                        final int mv = maskRawStorage[maskix];

                        int fbR, fbG, fbB, fbA;

                        // fb is one minus the mask channel on a 0..255 scale. Because fbA is 0,
                        // the stored alpha is always (a * 0 + 127) / 255 = 0.
                        fbR = 255 - ((mv >>> 16) & 255);
                        fbG = 255 - ((mv >>> 8) & 255);
                        fbB = 255 - (mv & 255);
                        fbA = 0;
                        // Porter/Duff ca = (cs * fa) + (cd * fb)

                        int da, dr, dg, db;
                        // alpha multiply source and dest by 255 but have no zero term in
                        // our factor. So we need to divide by 255, with correct rounding.
                        da = (((dv >>> 24) * fbA + 127) / 255);
                        dr = (((dv >>> 16) & 255) * fbR + 127) / 255;
                        dg = (((dv >>> 8) & 255) * fbG + 127) / 255;
                        // Each channel becomes d * fb / 255, rounded. For example, d 200 with mask
                        // 64 gives fb 191, and (200 * 191 + 127) / 255 = 38327 / 255 = 150.
                        db = ((dv & 255) * fbB + 127) / 255;

                        dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db << 0);
                        ++ dstix;
                        ++ maskix;
                    }
                }
            }
    }
}
