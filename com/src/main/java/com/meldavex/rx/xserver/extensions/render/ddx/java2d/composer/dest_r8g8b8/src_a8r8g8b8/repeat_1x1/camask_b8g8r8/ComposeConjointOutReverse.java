package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Scales each clipped destination pixel, channel by channel, by 255 minus the source alpha times
 * the matching mask component. Only the source alpha is read.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
            final int srcX, final int srcY, final int dstX, final int dstY)
    {
        // Using DDX Layer, so that we can get the underlying int buffer.
        // This will enable direct rendering to image via pixel buffer.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The mask pixels are read as b8g8r8: red in the low byte, blue in the third byte.
        final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are read as packed at this width, with mask (0,0) at destination (dstX, dstY).
        // Clip boxes must fit inside the mask.
        final int maskStride = maskImage.getWidth(); // This is based on the width.
        // The 1x1 source pixel supplies the alpha that scales each mask component.
        final int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        int dr, dg, db, fbR, fbG, fbB, fbDiv, mv, dv;

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1(); // inclusive
            final int dx2 = box.getX2();
            final int dy2 = box.getY2(); // exclusive

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];

                    fbDiv = 255;

                    // 255 * a*m/255 / 255 and the rounded rescale both give back a*m/255, with a
                    // the source alpha. The factor is therefore 255 minus that, never above 255 and
                    // never negative.
                    fbR = (255 * (srcA * (mv & 0x000000FF) / 255));
                    fbR = ((fbR / fbDiv) * (255 - 0) + 127) / 255;
                    fbR = fbR > 255 ? 0 : 255 - fbR;

                    fbG = (255 * (srcA * ((mv >>> 8) & 0x000000FF) / 255));
                    fbG = ((fbG / fbDiv) * (255 - 0) + 127) / 255;
                    fbG = fbG > 255 ? 0 : 255 - fbG;

                    fbB = (255 * (srcA * ((mv >>> 16) & 0x000000FF) / 255));
                    fbB = ((fbB / fbDiv) * (255 - 0) + 127) / 255;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Worked: channel 200 under an opaque source with mask 51 gives (200 * 204 +
                    // 127) / 255 = 160. Mask 0 keeps the channel and mask 255 clears it.
                    dr = (((dv >>> 16) & 0x000000FF) * fbR+127) / 255;

                    dg = (((dv >>> 8) & 0x000000FF) * fbG+127) / 255;

                    db = ((dv & 0x000000FF) * fbB+127) / 255;

                    // The top byte is written as zero, since r8g8b8 keeps no alpha.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
