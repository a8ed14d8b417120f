package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Disjoint Over with a per-channel mask. The source adds no colour, so each destination channel is
 * scaled by 255 minus the source bit times the matching mask channel.
 */
public class ComposeDisjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOver(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Get the destination drawable backbuffer
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        // Get the direct pixel buffer
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask row length in ints. Mask pixel (0,0) corresponds to destination (dstX, dstY).
        final int maskStride = maskImage.getWidth();

        final Region clip;
        // With no clip given, the whole destination drawable is used.
        if (dstClipOnSurface == null)
        {
            // Create a clip around the drawable of the destination picture.
            clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        else
        {
            clip = dstClipOnSurface;
        }
        // If the source is out of bounds of the mask image, adjust.
        if (srcX < 0)
        {
            // A negative source origin moves the destination origin the other way. For example,
            // srcY -2 and dstY 5 become srcY 0 and dstY 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        // Calculate edges of surface in surface coordinates.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Each clip box is cut to the source rectangle placed at the destination offset.
        for (final Box box : clip)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Check if the destination is outside our source surface.
            if (dx1 < srcX + toDestX) // Clip box x to source left.
            {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) // Clip box y to source top.
            {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) // Clip box width to source right.
            {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) // Clip box height to source bottom.
            {
                dy2 = srcY2 + toDestY;
            }

            // Rows stay empty when clipping inverts the box.
            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = (y * dstStride) + dx1;
                // Index into the mask relative to the destination origin, not the surface origin.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // -- Disjoint Over
                    // The source has no color, so only the destination scaled by (1 - source bit *
                    // mask) remains.


                    // -- Calculate the factor fB:
                    final int fbDiv = 255; // Use the precalculated one since r,g,b have same divider.

                    // Equal to 255 minus the source bit times the mask channel, so mask 0 or a
                    // clear bit keeps the channel and mask 255 under a set bit clears it.
                    int fbR = (fbDiv * (255 - sv * ((mv >>> 16) & 0xFF)) / fbDiv);
                    int fbG = (fbDiv * (255 - sv * ((mv >>> 8) & 0xFF)) / fbDiv);
                    int fbB = (fbDiv * (255 - sv * (mv & 0xFF)) / fbDiv);

                    // Cap the factor fB.
                    if (fbR > 0xFF)
                    {
                        fbR = 0xFF;
                    }
                    if (fbG > 0xFF)
                    {
                        fbG = 0xFF;
                    }
                    if (fbB > 0xFF)
                    {
                        fbB = 0xFF;
                    }

                    // Rounded product over 255. For example, destination 100 with mask 51 under a
                    // set source bit gives fB 204, and (100*204+127)/255 = 80.
                    final int dr = ((((dv) & 0xFF)      * fbR) + 0x7F) / 0xFF;
                    final int dg = ((((dv >>> 8) & 0xFF)  * fbG) + 0x7F) / 0xFF;
                    final int db = ((((dv >>> 16) & 0xFF) * fbB) + 0x7F) / 0xFF;

                    // Destination layout is kept: red in the low byte and blue in bits 16-23, with
                    // the top byte zero.
                    dstRawStorage[dstix] =(db << 16) | (dg << 8) | dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
