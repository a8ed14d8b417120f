/*
 * Combines an r8g8b8 source with an a8r8g8b8 destination through a per-channel mask. Each source
 * channel is weighted by one minus the destination alpha, and each destination channel by one
 * minus the matching mask channel. The new alpha is 255 minus the old destination alpha. Clip
 * resolution, origin shifting and trimming of each clip box to the source extent mapped into
 * destination space come first. Source, destination and mask are then walked row by row, with
 * indices that advance together.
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

public class ComposeXor implements IComposer
{
    /**
     * Mask whose red, green and blue bytes set the destination weights; its top byte is never
     * read.
     */
    private final BufferedImage maskImage;

    public ComposeXor(final BufferedImage maskImage)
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
        // image width, so rows are read as exactly width ints.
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
                // Both origins shift by the same amount to keep them aligned: srcX -4 with dstX 6
                // becomes srcX 0 and dstX 10.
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

            // Offset from source to destination coordinates. Destination (x, y) reads source (x -
            // toDestX, y - toDestY).
            final int toDestX = dstX - srcX;
            final int toDestY = dstY - srcY;
            for (final Box box : dstClip)
            {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();

                // Boxes are cut to the source rectangle in destination space. An empty result
                // gives dx2 <= dx1 or dy2 <= dy1 and draws nothing.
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
                    // The source row start mirrors the destination position, using the source's
                    // own stride.
                    int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                    int dstix = y * dstStride + dx1;
                    // Mask coordinates are relative to the possibly shifted destination origin, so
                    // mask (0,0) sits at dstX, dstY.
                    int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                    for (int x = dx1; x < dx2; x++)
                    {
                        final int sv = srcRawStorage[srcix];
                        final int dv = dstRawStorage[dstix];
                        final int mv = maskRawStorage[maskix];

                        // Porter-Duff XOR factors:
                        // Fa = 1 - Ad, Fb = 1 - mask per colour channel
                        int faR, faG, faB, faA;
                        faA = 255 - (dv >>> 24);
                        // The destination alpha alone sets all four source factors; the mask has
                        // no effect on them.
                        faB = faG = faR = faA;

                        int fbR, fbG, fbB, fbA;
                        fbA = 0;
                        fbR = 255 - ((mv >>> 16) & 255);
                        fbG = 255 - ((mv >>> 8) & 255);
                        fbB = 255 - (mv & 255);

                        int da, dr, dg, db;
                        // alpha multiply source and dest by 255 but have no zero term in
                        // our factor. So we need to divide by 255, with correct rounding.
                        da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
                        // da is always 255 - Ad: (255 * faA + 127) / 255 is exactly faA, so this
                        // cap never fires.
                        if (da > 255) da = 255;
                        // For example, Ad 0 makes fa 255, and mask 0 makes fb 255. Then s = d =
                        // 255 gives (65025 + 65025 + 127) / 255 = 510, which is capped to 255.
                        dr = (((sv >>> 16) & 255) * faR + ((dv >>> 16) & 255) * fbR + 127) / 255;
                        if (dr > 255) dr = 255;
                        dg = (((sv >>> 8) & 255) * faG + ((dv >>> 8) & 255) * fbG + 127) / 255;
                        if (dg > 255) dg = 255;
                        db = ((sv & 255) * faB  + (dv & 255) * fbB + 127) / 255;
                        if (db > 255) db = 255;
                        // The channels are repacked as a8r8g8b8 in place, and the three indices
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
