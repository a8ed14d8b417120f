/*
 * Scales each channel of a B8G8R8 destination in place by the product of an R8G8B8 mask channel
 * and an a8 source alpha. compose gathers the three pixel arrays, folds a negative source origin
 * into the destination origin, and trims every destination clip box to the source rectangle placed
 * on the destination. For each remaining pixel it forms per-channel factors in 0..255 and stores
 * the rounded scaled channels.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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
 * Conjoint atop-reverse onto a B8G8R8 destination through an R8G8B8 component mask. Each
 * destination channel is scaled by the mask channel times the source alpha.
 */
public class ComposeConjointAtopReverse implements IComposer
{
    /**
     * Mask with red in bits 16-23, green in 8-15 and blue in 0-7, aligned so its pixel (0,0)
     * covers destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // With no clip region, the drawable's full extent becomes the clip.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is set to 0 and the destination origin moved right or down by
        // the same amount, so each mapping below stays consistent.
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

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Exclusive right and bottom source edges, shifted by the source picture's surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding these offsets maps source coordinates to destination ones; subtracting them maps
        // destination back to source.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source rectangle as placed on the destination; a box outside it
            // becomes empty and no pixel is touched.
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

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask index is relative to the destination origin with the mask width as row
                // stride.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    // Source alpha is read at the destination position mapped back to source
                    // coordinates; & 0xff gives 0..255.
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int fbDiv = 255;
                    // Since 255 * m / 255 = m, fb equals the mask channel times the source alpha,
                    // and the clamps below keep it within 0..255.
                    int fbR = (255 * ((sa * ((mv >>> 16) & 0xFF) + 127) / 255)) / fbDiv;
                    // Example: sa = 200 and red mask 100 give (20000 + 127) / 255 = 78, and 255 *
                    // 78 / 255 = 78.
                    int fbG = (255 * ((sa * ((mv >>> 8) & 0xFF) + 127) / 255)) / fbDiv;
                    int fbB = (255 * ((sa * (mv & 0xFF) + 127) / 255)) / fbDiv;


                    if(fbR > 255)
                    {
                        fbR = 255;
                    }

                    if(fbG > 255)
                    {
                        fbG = 255;
                    }

                    if(fbB > 255)
                    {
                        fbB = 255;
                    }


                    ////////////////////////////////////////////////////////////////////////
                    ///////////////////// Do the actual atop composition ///////////////////
                    ////////////////////////////////////////////////////////////////////////

                    // faR, faG, and faB is none because the a8 source has no colour
                    int dr = (((dv & 0xFF) * fbR + 0x7f) / 255);
                    // Rounded scaling: c = 128, f = 255 gives (32640 + 127) / 255 = 128, so a full
                    // mask under an opaque source leaves the channel unchanged.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7f) / 255;
                    // Continuing the example, red 90 with factor 78 gives (7020 + 127) / 255 = 28.
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7f) / 255;


                    // Blue goes to bits 16-23, green to 8-15 and red to 0-7, with a zero top byte.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;


                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
