/*
 * Applies a reverse-out composite to a 32-bit ARGB destination in place, through a per-channel
 * mask: each destination channel is scaled by the inverse of the matching mask channel, and the
 * source picture is not read. compose visits every box of the clip region row by row, with a
 * destination index and a mask index advancing together. The mask origin sits at (dstX, dstY) on
 * the destination surface. The mask image is given at construction and read on every call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOutReverse implements IComposer
{
    /**
     * Per-channel mask with alpha in the top byte; it must be backed by an int data buffer, or the
     * cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        final int srcX,
                        final int srcY,
                        final int dstX,
                        final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Stride is in ints per row, so pixel (x, y) is at index y * dstStride + x in the raw
        // storage.
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask width doubles as its stride, which holds only if its rows are stored without
        // padding.
        final int maskStride = maskImage.getWidth();

        // A null clip means the full drawable extents are processed.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(final Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                // The mask is offset by (dstX, dstY); for example, surface row 12 with dstY 10
                // reads mask row 2. Any box reaching outside the mask raises an index error.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // extract the mask channels
                    final int fbA = 255 - (mv >>> 24);
                    // Inverting the mask means a channel of 255 clears the destination channel and
                    // a channel of 0 leaves it as it was.
                    final int fbR = 255 - ((mv >>> 16) & 0xff);
                    final int fbG = 255 - ((mv >>>  8) & 0xff);
                    final int fbB = 255 - ((mv) & 0xff);

                    // get the final alpha and RGB values
                    final int da = ((dv >>> 24)         * fbA + 0x7f) / 255;
                    // The 0x7f term rounds the division; destination red 200 with mask red 64
                    // gives fbR 191 and (38200 + 127) / 255 = 150.
                    final int dr = (((dv >>> 16) & 255) * fbR + 0x7f) / 255;
                    final int dg = (((dv >>> 8 ) & 255) * fbG + 0x7f) / 255;
                    final int db = (((dv       ) & 255) * fbB + 0x7f) / 255;

                    // pack all four channels in one 32-bit element
                    final int res  = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    // Overwritten in place, so overlapping boxes would apply the scaling twice to
                    // the same pixel.
                    dstRawStorage[dstix] = res;
                }
            }
        }
    }
}
