/*
 * Writes source pixels into a destination surface and replaces the destination's colour. Each
 * channel is scaled by a factor that falls as destination alpha grows relative to the mask
 * channel. compose shifts both origins for a negative source offset, then walks each destination
 * clip box narrowed to the source's extent. The factor is 255 minus 255 times destination alpha
 * over the mask channel, floored at 0.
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

public class ComposeConjointOut implements IComposer {

    /**
     * The mask is read as packed ints with its width as the row stride, and it is indexed from the
     * adjusted destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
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

        // getData returns a copy of the mask raster, and the cast needs a mask backed by a
        // DataBufferInt.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip, the destination drawable's whole extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Need translation if repeat = None
        if (srcX < 0) {
            // Equal shifts keep source and destination aligned, so destination columns before the
            // source's first pixel are skipped.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {

            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source edges are the drawable size plus its surface translation; adding toDestX or
        // toDestY maps them into destination space.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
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

            // A box wholly outside the source leaves dx1 >= dx2 or dy1 >= dy2, so nothing is
            // written for it.
            for (int y = dy1; y < dy2; y++) {

                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = (y * dstStride + dx1);
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {

                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Calculate fa components
                    int faDivA = mv >>> 24;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    // A zero mask channel gives Integer.MAX_VALUE, so fa becomes 0 and that output
                    // channel is 0. Example: destination alpha 64 with mask 255 gives 64, so fa is
                    // 191; with mask 32 it gives 510, so fa is 0. A destination with alpha 0 gives
                    // fa 255 for any nonzero mask.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;
                    // Mapping overflow to 0 before the multiplications keeps Integer.MAX_VALUE out
                    // of them.
                    faA = faA > 0xff ? 0 : 0xff - faA;
                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // modulate by the alpha
                    final int da = ((sv >>> 24) * faA + 127) / 255;
                    final int dr = ((((sv >>> 16) & 0xff)) * faR + 127) / 255;
                    final int dg = ((((sv >>> 8) & 0xff)) * faG + 127) / 255;
                    final int db = ((((sv) & 0xff)) * faB + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
