/*
 * Applies the conjoint ATOP blend of an 8-bit alpha-only source onto a 32-bit ARGB destination
 * under a per-channel mask, with no source repeat. compose fetches the raw arrays of both
 * drawables and the mask, normalizes negative source origins and trims every clip box to the
 * source rectangle. Each pixel's weights come from alpha ratios. The source weight is 255 times Ad
 * over Sa, capped at 255. The destination weight is 255 minus Sa, or Sa times the mask, over Ad,
 * floored at 0. Alpha sums both terms, while colour keeps only the scaled destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * PictOpConjointAtop
 * OL => a: y:Cd*(1-min(Da/Sa,1))+Ca*max(1-Da/Sa,0)
 */
public class ComposeConjointAtop implements IComposer {

    /**
     * Per-pixel mask; bits 16 to 23 pair with red, bits 8 to 15 with green and the low byte with
     * blue.
     */
    private final BufferedImage maskImage;


    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Packed ARGB destination ints, indexed row * stride + column.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // One unsigned alpha byte per source pixel.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken as width ints apart, with the mask origin at (dstX, dstY).
        int maskStride = maskImage.getWidth();


        // A null clip is replaced by the full destination extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Normalize so that we don't go off the top left of the surface
        if (srcX < 0) {
            // srcX -2 with dstX 5 becomes srcX 0 and dstX 7, so the pixel pairing is unchanged.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Align the source and target coordinate system.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Source-to-destination offsets used for clipping and for indexing back into the source.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These clamps intersect the box with the source rectangle on the destination; when
            // nothing overlaps, dx1 >= dx2 or dy1 >= dy2 and no pixel is touched.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // The mask column is dx1 - dstX, so the mask follows the destination position
                // rather than the source.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // OL => a1=Da/Sa or 1 if Sa == 0 , a2=1-Da/Sa or 0 if Sa == 0
                    // OL => a: y:Cd*min(1,a1)+Ca*max(a2,0) *** a == 255 ***
                    final int faDivA = sv & 0xFF;
                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = mv & 0xFF;

                    int faA, faR, faG, faB;
                    // faDivA is Sa, so faA is 255*Ad/Sa: Sa 255 and Ad 200 give 200. Sa 0 takes the
                    // MAX_VALUE path.
                    faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    // Capping at 255 turns every Ad at or above Sa, and Sa 0, into full weight: Sa
                    // 100 with Ad 200 gives 510, which becomes 255.
                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    int fbA, fbR, fbG, fbB;
                    // Ad is the shared divisor for the alpha ratio and all three colour ratios.
                    final int fbDiv = dv >>> 24;
                    // fbA is 255*Sa/Ad, and each colour ratio is Sa times the mask over Ad. Ad 0 takes
                    // the MAX_VALUE path.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv & 0xFF)) / fbDiv;
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * ((mv >>> 8) & 0xFF)) / fbDiv;
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv & 0xFF)) / fbDiv;

                    // Values above 255 give 0, otherwise 255 minus the value. With Sa 255, Ad 255
                    // yields fbA 0, and Ad 128 gives 508, also 0. Ad 200 with mask 100 gives fbR
                    // 255-127 = 128.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // OL => a: y:Cd*(1-min(Da/Sa,1))+Ca*max(1-Da/Sa,0)
                    int da = (((sv & 0xFF) * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    // Sa 100 with Ad 200 gives faA 255 and fbA 255 - 127 = 128, so da =
                    // (25500+25600+127)/255 = 200; the clamp keeps any larger sum within 8 bits.
                    if (da > 255) da = 255;

                    // Only the destination colour remains: red 200 with fbR 128 gives
                    // (25600+127)/255 = 100, and when Ad is 0 every colour weight is 0, so the
                    // colour is cleared.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;

                    // Packs the four 8-bit results back into the destination slot.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
