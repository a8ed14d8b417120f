/*
 * Composites a source picture onto a destination picture in place with the Conjoint Atop operator
 * and a per-channel mask, using packed pixels with alpha in the top byte. compose clips each
 * destination clip box to the source extents and walks the rows with source, destination and mask
 * indices in step. For each pixel it derives separate Fa and Fb factors for alpha and for each
 * colour channel as 0..255 fixed-point ratios. Zero divisors are guarded, and the blended result
 * is written back into the destination array.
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

public class ComposeConjointAtop implements IComposer {
   /**
    * The mask is read as packed ints whose colour bytes weight the matching channels. Its row
    * stride is the image width, and its origin is aligned with dstX, dstY.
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
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            // With no clip region, the whole destination drawable extent is used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin moves the destination origin the other way, so column 0 of the
        // source lines up with the shifted dstX.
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

        // This is the destination-minus-source offset. The clip below uses it to express the
        // source extent in destination coordinates.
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

            // Clipping can leave dy1 >= dy2 or dx1 >= dx2, and then the box writes nothing.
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
                    // A zero mask channel makes this divisor 0, so faR becomes 255. The source
                    // term is still 0, and fbR comes out 255, so that channel keeps Dc.
                    faDivR = (sv >>> 24) * (mv >>> 16 & 0xff);
                    faDivG = (sv >>> 24) * (mv >>> 8 & 0xff);
                    faDivB = (sv >>> 24) * (mv & 0xff);

                    // Fa = 65025*Da/(Sa*M). For example, Da 128, Sa 255 and M 200 give
                    // 8323200/51000 = 163.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivA);
                    //Division with error checks
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivR);
                    // 65025*255 fits in an int, so the numerator cannot overflow. These divisions
                    // truncate rather than round.
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivB);

                    // The clamp implements min(Da/(Sa*M), 1).
                    if (faA > 255) faA = 255;
                    // A source alpha of 0 gives MAX_VALUE here, which clamps to Fa 255.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int fbDiv;
                    // Fb = Sa*M/Da, with M fixed at 255 for alpha. A Da of 0 gives MAX_VALUE and
                    // therefore Fb 0.
                    fbDiv = dv >>> 24;

                    //Division with error checks
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv);
                    // The colour numerator Sa*M is already scaled by 255, so dividing by Da gives
                    // the ratio on the same 0..255 scale.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv >>> 24) * (mv >>> 16 & 0xff) / fbDiv);
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv >>> 24) * (mv >>> 8 & 0xff) / fbDiv);
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv >>> 24) * (mv & 0xff) / fbDiv);

                    // Ratios above 255 become 0, which gives max(1 - Sa*M/Da, 0). For example, Sa
                    // 255, M 100 and Da 200 give 127, so Fb = 128.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // A ratio of exactly 255 also yields 0.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    /**
                     * (Composite operator: Conjoint Atop)
                     *
                     * Fa = min(Da/(Sa*M), 1)
                     * Fb = max(1 - Sa*M/Da, 0)
                     *
                     *Da = Fa * Sa + Fb * Da    | M = mask component (255 for alpha)
                     *Dc = Fa * Sc * M + Fb * Dc
                     *
                     *
                     */

                    int da = ((sv >>> 24) * faA + (dv >>> 24) * fbA + 255 / 2) / 255;
                    // Alpha works out to min(Sa, Da) + max(Da - Sa, 0), which is Da. For example,
                    // Sa 255 and Da 128 give faA 128 and fbA 0, so da = (32640 + 127)/255 = 128.
                    if (da > 255) da = 255;
                    // The source colour is first weighted by its mask channel and rounded, so Sc
                    // 200 with M 255 stays 200. The result is then scaled by faR.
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
