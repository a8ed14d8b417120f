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
 * Combines the single source colour with the destination per channel as (source * fa + destination
 * * fb) / 255, clamped to 255. fa is the mask component, and fb is 255 minus the source alpha
 * times the component.
 */
public class ComposeDisjointAtop implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(final BufferedImage maskImage)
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
        // Only the first source pixel is read, repeated over the clip. Its alpha byte is not used.
        final int sv = srcRawStorage[0];

        // The mask pixels are read as b8g8r8: red in the low byte, blue in the third byte.
        final int[] maskRawStorage = ((java.awt.image.DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are read as packed at this width, with mask (0,0) at destination (dstX, dstY).
        // Clip boxes must fit inside the mask.
        final int maskStride = maskImage.getWidth(); // This is based on the width.

        int dr, dg, db, faR, faG, faB, faDivR, faDivG, faDivB, fbDiv, fbR, fbG, fbB, mv, dv;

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

                    faDivR = mv & 0x000000FF;
                    // The rounded rescale returns the byte itself. For example, 128 gives 32767 /
                    // 255 = 128.
                    faDivR = (faDivR * (255 - 0) + 127) / 255;

                    faDivG = (mv >>> 8) & 0x000000FF;
                    faDivG = (faDivG * (255 - 0) + 127) / 255;

                    faDivB = (mv >>> 16) & 0x000000FF;
                    faDivB = (faDivB * (255 - 0) + 127) / 255;

                    // A zero mask component yields Integer.MAX_VALUE, which clamps the factor to 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    // The quotient 0 / faDiv is always 0, so fa becomes 255 whenever the mask
                    // component is non-zero. A zero component gives fa 0.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    fbDiv = 255;

                    fbR = (255 * (255 - (sv >>> 24) * (mv & 0x000000FF) / 255));
                    // fb equals 255 - a*m/255, with a the source alpha, already within 0..255, so
                    // the clamp below does not change it. For example, an opaque source with mask
                    // 51 gives 204.
                    fbR = ((fbR / fbDiv) * (255 - 0) + 127) / 255;
                    if (fbR > 255)
                    {
                        fbR = 255;
                    }

                    fbG = (255 * (255 - (sv >>> 24) * ((mv >>> 8) & 0x000000FF) / 255));
                    fbG = ((fbG / fbDiv) * (255 - 0) + 127) / 255;
                    if (fbG > 255)
                    {
                        fbG = 255;
                    }

                    fbB = (255 * (255 - (sv >>> 24) * ((mv >>> 16) & 0x000000FF) / 255));
                    fbB = ((fbB / fbDiv) * (255 - 0) + 127) / 255;
                    if (fbB > 255)
                    {
                        fbB = 255;
                    }

                    // Worked: an opaque source 200, destination 200 and mask 128 give fa 128, fb
                    // 127 and (25600 + 25400 + 127) / 255 = 200. The clamp guards a source channel
                    // above the source alpha. Mask 0 keeps the destination and mask 255 gives the
                    // source.
                    dr = (((sv >>> 16) & 0x000000FF) * faR + ((dv >>> 16) & 0x000000FF) * fbR+127) / 255;
                    if (dr > 255){
                        dr = 255;
                    }

                    dg = (((sv >>> 8) & 0x000000FF) * faG + ((dv >>> 8) & 0x000000FF) * fbG+127) / 255;
                    if (dg > 255){
                        dg = 255;
                    }

                    db = ((sv & 0x000000FF) * faB + (dv & 0x000000FF) * fbB+127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // The alpha byte stays zero.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
