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
 * Puts the single source colour over the destination. Per channel the result is source * mask /
 * 255 + destination * (255 - source alpha * mask / 255) / 255, clamped to 255.
 */
public class ComposeConjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOver(final BufferedImage maskImage)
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
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read and reused everywhere. Its alpha byte scales the
        // destination factor.
        final int sv = srcRawStorage[0];

        // The mask pixels are read as b8g8r8: red in the low byte, blue in the third byte.
        final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are read as packed at this width, with mask (0,0) at destination (dstX, dstY).
        // Clip boxes must fit inside the mask.
        final int maskStride = maskImage.getWidth(); // This is based on the width.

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

                    fbR = (255 * ((sv >>> 24) * (mv & 0x000000FF) / 255));
                    fbR = ((fbR / fbDiv) * (255 - 0) + 127) / 255;
                    // The factor works out to 255 - a*m/255, with a the source alpha, so the first
                    // branch is not taken for a byte mask.
                    fbR = fbR > 255 ? 0 : 255 - fbR;

                    fbG = (255 * ((sv >>> 24) * ((mv >>> 8) & 0x000000FF) / 255));
                    fbG = ((fbG / fbDiv) * (255 - 0) + 127) / 255;
                    fbG = fbG > 255 ? 0 : 255 - fbG;

                    fbB = (255 * ((sv >>> 24) * ((mv >>> 16) & 0x000000FF) / 255));
                    fbB = ((fbB / fbDiv) * (255 - 0) + 127) / 255;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The source is weighted by the mask and fb by the source alpha, so the sum
                    // passes 255 only where a source channel exceeds the source alpha, hence the
                    // clamp. Worked: an opaque source 200 over destination 200 with mask 0 gives (0
                    // + 51000 + 127) / 255 = 200. Mask 255 gives back the source.
                    dr = ((mv & 0x000000FF) * ((sv >>> 16) & 0x000000FF) + ((dv >>> 16) & 0x000000FF) * fbR + 127) / 255;
                    if (dr > 255)
                    {
                        dr = 255;
                    }

                    dg = (((mv >>> 8) & 0x000000FF) * ((sv >>> 8) & 0x000000FF) + ((dv >>> 8) & 0x000000FF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    db = (((mv >>> 16) & 0x000000FF) * (sv & 0x000000FF) + (dv & 0x000000FF) * fbB + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // The alpha byte is left as zero.
                    dstRawStorage[dstix] = ((dr << 16) | ( dg << 8 ) | db);
                }
            }
        }
    }
}
