/*
 * Applies a disjoint xor blend of a one-bit 1x1 source, seen through an a8r8g8b8 component-alpha
 * mask, to each a8r8g8b8 destination pixel inside the clip, in place. compose fetches the source
 * bit once and resolves the clip, using the drawable extent when none is passed. It then walks
 * each clip box row by row with the mask aligned to (dstX, dstY). For each pixel it derives two
 * factors, both capped at one. The source factor is the remaining destination coverage over the
 * mask, and the destination factor is the remaining source coverage over the destination alpha.
 * Only alpha mixes both terms, while red, green and blue scale the destination alone.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Porter and Duff DisjointXor for an a8r8g8b8 destination with a component-alpha mask.
 */
public class ComposeDisjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        // DDXDrawables
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Surface
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Surface (Source)
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // One bit from the first source element is reused for every pixel of the clip.
        final int sv = (srcRawStorage[0] >>> 31);        // alpha bit of the 1x1 a1 source

        // Mask Image
        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        final Region _dstClipOnSurface;
        if (dstClipOnSurface == null) {
            // A null clip is replaced by the drawable's full extent.
            _dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        } else {
            _dstClipOnSurface = dstClipOnSurface;
        }

        // ITERATE THROUGH EACH PIXEL TAGGED BY DST-CLIP
        for (final Box box : _dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            int dstix;
            int maskix;
            int dv, mv;
            int da, dr, dg, db;

            // rows
            for (int y = dy1; y < dy2; y++) {
                dstix = (y * dstStride) + dx1;
                // Example: y 3, dx1 10, dstX 5, dstY 2 and mask width 100 give mask index 105.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // columns
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    int faA, faR, faG, faB;
                    int fbA, fbR, fbG, fbB;

                    // PRECOMPUTE FA, FB
                    // source factor: (1 - destination alpha) / mask
                    faA = (mv >>> 24) == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / (mv >>> 24);
                    // Red, green and blue divide by their own mask bytes under the same zero
                    // guard.
                    faR = ((mv >>> 16) & 255) == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / ((mv >>> 16) & 255);
                    faG = ((mv >>> 8) & 255) == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / ((mv >>> 8) & 255);
                    faB = ((mv) & 255) == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / ((mv) & 255);

                    // clamp factors to 1.0
                    faA = faA > 255 ? 255 : faA;
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    // destination factor: (1 - source alpha * mask) / destination alpha
                    final int fbDiv = dv >>> 24;
                    // Zero destination alpha maps to MAX_VALUE, a factor of 1 after clamping.
                    // Example: with sv 1, mask 128 and destination alpha 200 give 161.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 24))) / fbDiv;
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 16) & 255)) / fbDiv;
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * ((mv >>> 8) & 255)) / fbDiv;
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sv * (mv & 255)) / fbDiv;

                    // clamp factors to 1.0
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    // Both terms can reach 255 each. With sv 1 and both factors and destination
                    // alpha and mask alpha at 255, the sum is 510, hence the clamp.
                    da = ((sv * (mv >>> 24) * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    da = da > 255 ? 255 : da;
                    // Colour channels take no source term and never exceed their old value,
                    // because the factor is at most 255.
                    dr = ((((dv >>> 16) & 255) * fbR) + 127) / 255;
                    dg = ((((dv >>> 8) & 255) * fbG) + 127) / 255;
                    db = (((dv & 255) * fbB) + 127) / 255;

                    // update destination
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
