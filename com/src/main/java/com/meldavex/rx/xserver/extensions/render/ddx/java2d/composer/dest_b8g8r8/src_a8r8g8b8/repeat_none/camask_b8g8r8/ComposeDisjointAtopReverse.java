/*
 * Composites a 32-bit source picture, with alpha in the top byte, onto a 24-bit destination
 * surface under a per-component mask image supplied at construction. compose fetches the raw int
 * storage of the two drawables and of the mask. It limits each destination clip box to the source
 * area in destination space and processes that box's pixels row by row. For each channel it works
 * out fa from the mask channel and fb from source alpha times the mask channel, combines the
 * mask-scaled source and the destination with them, and stores the rounded, clamped result in
 * place. As traced below, only the destination term ever contributes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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

        // Mask ints hold the red weight in the low byte, green in bits 8 to 15 and blue in bits 16
        // to 23; each row is image-width ints long.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A missing clip region stands for the drawable's whole extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Example: srcY -2 with dstY 5 becomes srcY 0 with dstY 7, and toDestY stays 7, so the
        // same pixels pair up.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // figure out what src to dst translation is needed
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive right and bottom edges of the source, shifted by the picture's surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Cutting each box to the source edges mapped through toDestX/toDestY keeps reads
            // within the source; a box with no overlap leaves an empty loop.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            int srcix, dstix, maskix;
            int sv, dv, mv;
            // values of: Fa for R,G,B
            int faDivR, faDivG, faDivB, faR, faG, faB;
            // values of: Fb
            int fbDiv, fbR, fbG, fbB;
            int dr, dg, db;
            for (int y = dy1; y < dy2; ++y) {
                // Start-of-row positions: the source index subtracts the translation to reach
                // source coordinates, and the mask index subtracts (dstX, dstY).
                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                dstix = y * dstStride + dx1;
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // fa = Fa1 * minD/Sa
                    // faR--Fa for R, faG--Fa for G, faB--Fa for B         !!!
                    faDivR = mv & 0xff;
                    faDivG = (mv>>>8) & 0xff;
                    faDivB = (mv>>>16) & 0xff;

                    // A non-zero mask gives 0/m = 0, so fa = 0; a zero mask is forced to
                    // Integer.MAX_VALUE and clamped to fa = 255. The source, scaled by the mask
                    // channel, therefore never shows.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (0) / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (0) / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (0) / faDivB;
                    faR = faR > 0xff ? 0xff : faR;
                    faG = faG > 0xff ? 0xff : faG;
                    faB = faB > 0xff ? 0xff : faB;

                    // fb = Fb1 * (1 - minS/Da)
                    // fbR--Fb for R, fbG--Fb for G, fbB--Fb for B
                    fbDiv = 0xff;
                    // The first step gives 255 minus the source alpha times the mask over 255 and
                    // the second flips it back, so fb equals that product: mask 255 under an opaque
                    // source keeps the destination, and mask 100 scales it by 100/255.
                    fbR = (0xff * (0xff - (sv >>> 24) * (mv & 0xff) / 0xff)) / 0xff;
                    fbG = (0xff * (0xff - (sv >>> 24) * ((mv>>>8) & 0xff) / 0xff)) / 0xff;
                    fbB = (0xff * (0xff - (sv >>> 24) * ((mv>>>16) & 0xff) / 0xff)) / 0xff;
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // dst = fa * src + fb * dst
                    dr = (((sv >>> 16 & 0xff) * faDivR + 127) / 0xff * faR + (dv & 0xff) * fbR + 127) / 0xff;
                    // The source term is zero in both cases: with a non-zero mask fa is 0, and
                    // with a zero mask (s*0 + 127)/255 is already 0 before fa 255 applies.
                    // Example: dest red 180, source alpha 255 and mask 100 give fb = 100, so
                    // (180*100 + 127)/255 = 71.
                    dr = dr > 0xff ? 0xff : dr;
                    dg = (((sv >>> 8 & 0xff) * faDivG + 127) / 0xff * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
                    dg = dg > 0xff ? 0xff : dg;
                    db = (((sv & 0xff) * faDivB + 127) / 0xff * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 0xff;
                    db = db > 0xff ? 0xff : db;

                    // Packed with blue in bits 16 to 23, green in bits 8 to 15 and red in the low
                    // byte; bits 24 to 31 stay zero.
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

                    // All three indices advance in lock step along the row.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
