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
 * Disjoint Xor with a per-channel mask. Destination channels end up scaled by 255 minus the source
 * bit times the matching mask channel.
 */
public class ComposeDisjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage)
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
        // Mask row length in ints. The mask pixel for destination (x, y) is at (x - dstX, y -
        // dstY).
        final int maskStride = maskImage.getWidth();

        final Region clip;
        // A null clip falls back to the destination drawable extents.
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
            // Keeps the source-to-destination offset unchanged while moving the source origin to
            // zero.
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

        // Box coordinates are surface coordinates. The intersection with the mapped source
        // rectangle may be empty.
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

            // No writes when the clipped box has no rows or columns.
            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = (y * dstStride) + dx1;
                // Offset from the destination origin selects the mask pixel.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // -- Disjoint Xor
                    // The source has no color, so only the destination scaled by (1 - source bit *
                    // mask) remains.


                    // Calculate the fa:
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv & 0xFF);

                    // A zero mask channel would divide by zero, so Integer.MAX_VALUE is used and
                    // then capped to 255. Any other mask value gives 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;

                    // Cap the factor fA.
                    if (faR > 0xFF)
                    {
                        faR = 0xFF;
                    }
                    if (faG > 0xFF)
                    {
                        faG = 0xFF;
                    }
                    if (faB > 0xFF)
                    {
                        faB = 0xFF;
                    }

                    // -- Calculate the factor fB:
                    final int fbDiv = 255; // Use the precalculated one since r,g,b have same divider.

                    // fbDiv cancels, leaving 255 minus the source bit times the mask channel, in
                    // the range 0 to 255.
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

                    // Rounds to nearest. For example, destination 255 with mask 255 under a set
                    // source bit gives (255*0+127)/255 = 0, and destination 255 with mask 0 or a
                    // clear bit stays 255.
                    final int dr = ((((dv) & 0xFF)      * fbR) + 0x7F) / 0xFF;
                    final int dg = ((((dv >>> 8) & 0xFF)  * fbG) + 0x7F) / 0xFF;
                    final int db = ((((dv >>> 16) & 0xFF) * fbB) + 0x7F) / 0xFF;

                    // Red goes back into the low byte and bits 24-31 are written as zero.
                    dstRawStorage[dstix] =(db << 16) | (dg << 8) | dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
