/*
 * Composites a single source pixel with a 32-bit ARGB destination using xor-style blending through
 * a per-channel mask, in place. The source is read once from the first element of its storage and
 * treated as opaque. It is scaled per channel by the mask and then by 255 minus the destination
 * alpha, while the destination is scaled by the inverted mask. The two terms are summed, rounded
 * and capped at 255. Clip boxes are walked row by row, with a destination index and a mask index
 * that advance together.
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

public class ComposeXor implements IComposer
{
    /**
     * Per-channel mask with alpha in the top byte; it must be backed by an int data buffer, or the
     * cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeXor(final BufferedImage maskImage)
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
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This single source pixel is used for every destination pixel, so the source storage must
        // hold at least one element.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask width is taken as its stride, which requires unpadded rows.
        final int maskStride = maskImage.getWidth();

        // If no clip is given, the whole drawable extents are blended.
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
                // Mask coordinates are surface coordinates minus (dstX, dstY); any clip box
                // outside the mask makes this index go out of bounds.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // source factor from the destination alpha, then the mask channels
                    final int fa = 255 - (dv >>> 24);
                    // The inverted mask weights the destination, so a mask channel of 255 removes
                    // that destination channel from the sum.
                    final int fbA = 255 - (mv >>> 24);
                    final int fbR = 255 - ((mv >>> 16) & 0xff);
                    final int fbG = 255 - ((mv >>>  8) & 0xff);
                    final int fbB = 255 - ((mv) & 0xff);

                    // get the final alpha and RGB values
                    int da = ( (mv>>> 24)*fa  +  (dv>>> 24)            * fbA + 0x7f ) / 255;
                    // With destination alpha 255, fa is 0 and no source reaches the pixel; if mask
                    // alpha is also 255, fbA is 0 and alpha becomes (0 + 0 + 127) / 255 = 0.
                    da = da > 0xFF ? 0xFF : da;
                    // The source red, taken from the low byte of the source word, is first
                    // multiplied by mask red and rounded, then weighted by fa. Source red 255,
                    // mask red 255, destination alpha 0 and destination red 0 give 255 * 255 plus
                    // 127, divided by 255, which is 255.
                    int dr = ( ((((sv>>>0)&0xff)*((mv>>>16)&0xff) + 0x7f) / 255)*fa  + ((dv>>>16) & 0xff) * fbR + 0x7f ) / 255;
                    dr = dr > 0xFF ? 0xFF : dr;
                    int dg = ( ((((sv>>>8)&0xff)*((mv>>> 8)&0xff) + 0x7f) / 255)*fa  + ((dv>>> 8) & 0xff) * fbG + 0x7f ) / 255;
                    dg = dg > 0xFF ? 0xFF : dg;
                    // Blue reads bits 16 to 23 of the source word, the opposite order to the
                    // destination packing.
                    int db = ( ((((sv>>>16)&0xff)*((mv)&0xff) + 0x7f) / 255)*fa  + ((dv>>> 0) & 0xff) * fbB + 0x7f ) / 255;
                    db = db > 0xFF ? 0xFF : db;

                    // pack all four channels in one 32-bit element
                    final int res  = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    // The result replaces the destination pixel in place, so overlapping boxes
                    // would blend a pixel twice.
                    dstRawStorage[dstix] = res;
                }
            }
        }
    }
}
