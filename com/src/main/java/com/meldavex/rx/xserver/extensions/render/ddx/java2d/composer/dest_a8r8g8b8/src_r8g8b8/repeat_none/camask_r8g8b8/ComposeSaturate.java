/*
 * Composites an r8g8b8 source into an a8r8g8b8 destination through a per-channel mask. Each source
 * channel is weighted by the room left in the destination alpha divided by that mask channel,
 * capped at 255, and the destination channel is kept in full. The clip default, origin shift and
 * per-box trimming to the source extent come first. Source, destination and mask indices then move
 * together across each row. The alpha written is always 255.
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

public class ComposeSaturate implements IComposer
{
    /**
     * Mask whose red, green and blue bytes divide the source factors; its top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(final BufferedImage maskImage)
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
        // image width, so rows are taken as exactly width ints.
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
                // Both origins shift together so they stay aligned: srcY -2 with dstY 8 becomes
                // srcY 0 and dstY 10.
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
                // leaves dx2 <= dx1 or dy2 <= dy1, so the loops are skipped.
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

                        int faR, faG, faB, faA;
                        // The mask channels act as divisors, while alpha uses a fixed 255.
                        int fbDivA = 255, fbDivR = ((mv >>> 16) & 255), fbDivG = ((mv >>> 8) & 255), fbDivB = (mv & 255);
                        // faA is exactly 255 - Ad, because 255 * (255 - Ad) divides evenly by 255.
                        faA = (255*(255-(dv >>>24))) / fbDivA;
                        // A zero mask channel would divide by zero, so it takes Integer.MAX_VALUE
                        // instead, which the caps below turn into 255.
                        faR = (fbDivR == 0) ? Integer.MAX_VALUE : (255*(255-(dv >>>24))) / fbDivR;
                        faG = (fbDivG == 0) ? Integer.MAX_VALUE : (255*(255-(dv >>>24))) / fbDivG;
                        faB = (fbDivB == 0) ? Integer.MAX_VALUE : (255*(255-(dv >>>24))) / fbDivB;
                        // The caps keep each factor at most 255. For example, Ad 128 with mask 64
                        // gives 32385 / 64 = 506, cut to 255, while mask 255 gives 127.
                        if (faA > 255) {faA = 255;}
                        if (faR > 255) {faR = 255;}
                        if (faG > 255) {faG = 255;}
                        if (faB > 255) {faB = 255;}

                        int da, dr, dg, db;
                        // alpha multiply source and dest by 255 but have no zero term in
                        // our factor. So we need to divide by 255, with correct rounding.
                        da = (faA + (dv >>> 24));
                        // da is faA + Ad = 255 for every Ad, so this cap never changes it.
                        if (da > 255) da = 255;
                        // The source is weighted by fa and the destination by 255. For example, s
                        // 200, d 50 and fa 127 give (25400 + 12750 + 127) / 255 = 150.
                        dr = (((sv >>> 16) & 255) * faR + 255 * ((dv >>> 16) & 255) + 127) / 255;
                        // The destination term alone can reach 255, so any source contribution can
                        // push a channel past 255; hence the cap on each channel.
                        if (dr > 255) dr = 255;
                        dg = (((sv >>> 8) & 255) * faG + 255 * ((dv >>> 8) & 255) + 127) / 255;
                        if (dg > 255) dg = 255;
                        db = ((sv & 255) * faB  + 255 * (dv & 255) + 127) / 255;
                        if (db > 255) db = 255;

                        // The channels are repacked as a8r8g8b8 in place, and all three indices
                        // then advance one pixel.
                        dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db << 0);
                        ++ srcix;
                        ++ dstix;
                        ++ maskix;
                    }
                }
            }
    }
}
