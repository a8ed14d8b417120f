/*
 * Blends a source picture into a destination surface through a per-channel mask and writes packed
 * ARGB ints straight into the destination storage. compose shifts both origins so that a negative
 * source offset stays in range. It then walks each destination clip box, narrowed to the source's
 * extent. For each pixel, a source factor shrinks as destination alpha grows relative to the mask
 * channel, and a destination factor grows as the mask channel grows relative to destination alpha.
 * The two weighted terms are summed per channel and clamped.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
     * The mask is read as packed ints and its width serves as the row stride, so its rows are
     * assumed to have no padding.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // getData returns a copy of the mask raster, and the cast fails unless the mask is backed
        // by a DataBufferInt.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Need translation if repeat = None
        if (srcX < 0) {
            // Both origins move by the same amount, so they stay aligned: srcX = -3, dstX = 10
            // becomes srcX = 0, dstX = 13. Destination columns 10 to 12, which have no source
            // pixel, are then never touched.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {

            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom edges are the drawable size plus its surface translation;
        // adding toDestX or toDestY maps a source coordinate into destination space.
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Process each box
        // ----------------------
        for (final Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip to the source bounds
            if (dx1 < srcX+ toDestX) {
                dx1 = srcX+ toDestX;
            }
            if (dy1 < srcY+ toDestY) {
                dy1 = srcY+ toDestY;
            }
            if (dx2 > srcX2+ toDestX) {
                dx2 = srcX2+ toDestX;
            }
            if (dy2 > srcY2+ toDestY) {
                dy2 = srcY2+ toDestY;
            }

            for (int y = dy1; y < dy2; y++) {

                // Each row's start index is found this way: the source by undoing the destination
                // offset, the destination directly, and the mask relative to the adjusted
                // dstX/dstY. All three then advance one element per column.
                int srcix = ((y-toDestY) * srcStride + (dx1-toDestX));
                int dstix = (y * dstStride + dx1);
                int maskix = ((y-dstY) * maskStride + (dx1-dstX));

                for (int x = dx1; x < dx2; x++) {

                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Calculate fa components
                    int faDivA = mv >>> 24;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    // fa per channel is 255 times destination alpha over that mask channel. A zero
                    // mask channel gives Integer.MAX_VALUE, which falls into the over-255 branch
                    // and becomes 0. Example: destination alpha 128 with mask 255 gives 128, so fa
                    // is 127; with mask 64 it gives 510, so fa is 0.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;
                    faA = faA > 0xff ? 0 : 0xff - faA;
                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // Calculate fb components
                    int fbDiv = dv >>> 24;
                    // fb is 255 times the mask channel over destination alpha, capped at 255, and
                    // a destination with alpha 0 takes full weight. Example: mask 64 over alpha
                    // 128 gives 127.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    if (fbA > 0xff) {
                        fbA = 0xff;
                    }
                    if (fbR > 0xff) {
                        fbR = 0xff;
                    }
                    if (fbG > 0xff) {
                        fbG = 0xff;
                    }
                    if (fbB > 0xff) {
                        fbB = 0xff;
                    }

                    // modulate by the alpha and add
                    int da = ((sv >>> 24) * faA + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 0xff) {
                        da = 0xff;
                    }
                    int dr = ((((sv >>> 16) & 0xff)) * faR + (((dv >>> 16) & 0xff) * fbR) + 127) / 255;
                    if (dr > 0xff) {
                        dr = 0xff;
                    }
                    int dg = ((((sv >>> 8) & 0xff)) * faG + (((dv >>> 8) & 0xff)) * fbG + 127) / 255;
                    if (dg > 0xff) {
                        dg = 0xff;
                    }
                    int db = ((((sv & 0xff)) * faB + (((dv & 0xff)) * fbB) + 127) / 255);
                    if (db > 0xff) {
                        db = 0xff;
                    }
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
