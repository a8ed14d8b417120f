/*
 * Composites a source picture onto a destination picture in place with the Conjoint Atop reverse
 * operator and a per-channel mask, using packed pixels with alpha in the top byte. compose clips
 * each destination clip box to the source extents and walks the rows with source, destination and
 * mask indices in step. For each pixel it computes separate Fa and Fb factors for alpha and for
 * each colour channel as guarded 0..255 fixed-point ratios. The blended pixel is then written back
 * into the destination array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtopReverse implements IComposer {
    /**
     * The mask is read as packed ints whose colour bytes weight the matching channels. Its row
     * stride is the image width, and its origin is aligned with dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            // With no clip region, the whole destination drawable extent is composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is moved onto the destination. For example, srcY -2 with dstY 5
        // becomes srcY 0 and dstY 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding this offset to the source edges gives the source extent on the destination
        // surface.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Clip the box to the source extents
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            // After clipping, a box outside the source has dy1 >= dy2 or dx1 >= dx2, so nothing is
            // written for it.
            for (int y = dy1; y < dy2; y++) {
                // Strides count ints. The mask index is relative to dstX, dstY, and the source
                // index is found by removing the offset.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //Compute per-channel fa and fb factors

                    //Used for multiplication and division here
                    int faDivA, faDivR, faDivG, faDivB;

                    // Alpha divides by the source alpha (times 255). Each colour channel divides
                    // by the source alpha times its own mask channel.
                    faDivA = 255 * (sv >>> 24);
                    // A zero mask channel makes this divisor 0, so faR becomes 0. fbR is also 0
                    // then, so that destination channel is cleared.
                    faDivR = (sv >>> 24) * (mv >>> 16 & 0xff);
                    faDivG = (sv >>> 24) * (mv >>> 8 & 0xff);
                    faDivB = (sv >>> 24) * (mv & 0xff);

                    // The ratio is 65025*Da/(Sa*M).
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivA);
                    //Division with error checks
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivR);
                    // 65025*255 fits in an int. These divisions truncate rather than round.
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivB);

                    // Ratios above 255 become 0, giving max(1 - Da/(Sa*M), 0). For example, Da 128,
                    // Sa 255 and M 200 give 163, so Fa = 92.
                    faA = faA > 255 ? 0 : 255 - faA;
                    // A source alpha of 0 gives MAX_VALUE and therefore Fa 0, so nothing comes
                    // from the source.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int fbDiv;
                    // Fb = Sa*M/Da. A Da of 0 gives MAX_VALUE, which clamps to 255, so the
                    // destination is kept fully.
                    fbDiv = dv >>> 24;

                    //Division with error checks
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv);
                    // Sa*M is already scaled by 255, so dividing by Da keeps the ratio on the
                    // 0..255 scale.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv >>> 24) * (mv >>> 16 & 0xff) / fbDiv);
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv >>> 24) * (mv >>> 8 & 0xff) / fbDiv);
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv >>> 24) * (mv & 0xff) / fbDiv);

                    // The clamp implements min(Sa*M/Da, 1). For example, Sa 255, M 100 and Da 200
                    // give Fb 127.
                    if (fbA > 255) fbA = 255;
                    // With Sa 0, every ratio here is 0, so Fb is 0 and the destination is dropped
                    // as well.
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    /**
                     * (Composite operator: Conjoint Atop reverse)
                     *
                     * Fa = max(1 - Da/(Sa*M), 0)
                     * Fb = min(Sa*M/Da, 1)
                     *
                     *Da = Fa * Sa + Fb * Da    | M = mask component (255 for alpha)
                     *Dc = Fa * Sc * M + Fb * Dc
                     *
                     *
                     */

                    int da = ((sv >>> 24) * faA + (dv >>> 24) * fbA + 255 / 2) / 255;
                    // Alpha works out to max(Sa - Da, 0) + min(Sa, Da), which is Sa. For example,
                    // Sa 255 and Da 128 give faA 127 and fbA 255, so da = (32385 + 32640 +
                    // 127)/255 = 255.
                    if (da > 255) da = 255;
                    // A Da of 0 gives Fa 255 and Fb 255, so the result is the masked source colour
                    // plus the destination colour, clamped to 255.
                    int dr = (((sv >>> 16 & 0xff) * (mv >>> 16 & 0xff) + 255 / 2) / 255 * faR + (dv >>> 16 & 0xff) * fbR + 255 / 2) / 255;
                    if (dr > 255) dr = 255;
                    int dg = (((sv >>> 8 & 0xff) * (mv >>> 8 & 0xff) + 255 / 2) / 255 * faG + (dv >>> 8 & 0xff) * fbG + 255 / 2) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((sv & 0xff) * (mv & 0xff) + 255 / 2) / 255 * faB + (dv & 0xff) * fbB + 255 / 2) / 255;
                    if (db > 255) db = 255;

                    //Store back
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;


                    // All three indices advance together, because source, destination and mask
                    // rows run in the same direction.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
