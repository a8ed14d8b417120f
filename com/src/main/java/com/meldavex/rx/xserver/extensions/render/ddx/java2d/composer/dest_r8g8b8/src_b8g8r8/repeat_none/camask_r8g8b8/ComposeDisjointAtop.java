/*
 * Mixes source and destination pixels per colour channel, in proportions set by the matching
 * channel of a per-component mask image. compose gets the raw int arrays of both surfaces and the
 * mask, uses the destination drawable's extents when the clip is null, and moves a negative source
 * origin onto the destination. Each clip box is trimmed to the source rectangle and scanned row by
 * row. Source, destination and mask indices advance in step, and each destination pixel is
 * replaced by its blend.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointAtop implements IComposer {
    /**
     * Per-component mask, read on each compose call and indexed from the corrected destination
     * origin.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }

    /**
     * The offset parameters are adjusted locally; destination pixels are overwritten and source
     * and mask are only read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // /////////////////////////////////
        // source & dest

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // //////////////////////
        // surface buffer

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Surfaces keep one pixel per int, with strides measured in ints.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // //////////////////////
        // src buffer

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // ////////////////
        // mask buffer

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
                .getDataBuffer()).getData();
        // getData returns a copied raster, so the cast needs int storage and the stride is the
        // image width.
        int maskStride = maskImage.getWidth();

        // ///////////////////////////////////////
        // default clip on surface

        if (dstClipOnSurface == null) {
            // A null clip falls back to the destination drawable's full extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // //////////////////////
        // correct offsets on surface

        if (srcX < 0) {
            // The negative part of the source is dropped and the destination moves with it: srcX
            // -4 with dstX 0 becomes srcX 0 with dstX 4.
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // /////////////////////////
        // src

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source edges, shifted by the source's surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // /////////////////////////////////////////////////////////
        // compose

        int sv, dv, mv;
        // These deltas turn source coordinates into destination coordinates; srcX + toDestX equals
        // dstX.
        int toDestX = dstX - srcX, toDestY = dstY - srcY;
        int dx1, dy1, dx2, dy2;
        int dr, dg, db, faDivR, faDivG, faDivB, faR, faG, faB, fbR, fbG, fbB, fbDiv;
        for (Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            // check boundary for src & mask
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            // Trimming can leave a box empty, in which case the loops below do not run.
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask offsets are measured from dstX and dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // fa = max(1 - (1-da)/ma, 0), with da = 1
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = mv & 0xff;
                    // 0 divided by a nonzero channel is 0, which the next step turns into 255; a
                    // zero channel takes MAX_VALUE and becomes 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 0
                            / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 0
                            / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 0
                            / faDivB;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // fb = min(1 - ma, 1)
                    fbDiv = 255;
                    // With fbDiv 255, fb is 255 minus the mask channel and always lies in 0 to
                    // 255, e.g. 127 for ma 128. Together with fa that makes fa + fb = 255 for
                    // every mask value.
                    fbR = (255 * (255 - (mv >>> 16 & 0xff))) / fbDiv;
                    fbG = (255 * (255 - (mv >>> 8 & 0xff))) / fbDiv;
                    fbB = (255 * (255 - (mv & 0xff))) / fbDiv;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // r = min(sr * fa + da*fb, 1)
                    dr = (dv >>> 16 & 0xff);
                    // Source red is the low byte. sr 200, dr 100, ma 128 gives (25600 + 12700 +
                    // 127)/255 = 150. A zero mask channel leaves dr unchanged.
                    dr = ((sv & 0xff) * faR + dr * fbR + 127) / 255;
                    // The two weights add up to 255, so the clamp only guards the sum.
                    if (dr > 255)
                        dr = 255;

                    dg = (dv >>> 8 & 0xff);
                    // Source green is the middle byte, where the destination keeps green too.
                    dg = (((sv >>> 8) & 0xff) * faG + dg * fbG + 127) / 255;
                    if (dg > 255)
                        dg = 255;

                    db = (dv & 0xff);
                    // Source blue comes from bits 16 to 23 and lands in the destination's low
                    // byte.
                    db = (((sv >>> 16) & 0xff) * faB + db * fbB + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // Red is packed into bits 16 to 23; the top byte is left zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    // The three indices step together, keeping source, destination and mask
                    // aligned within the row.
                    srcix++;
                    dstix++;
                    maskix++;
                }// x
            }// y
        }// box
    }
}
