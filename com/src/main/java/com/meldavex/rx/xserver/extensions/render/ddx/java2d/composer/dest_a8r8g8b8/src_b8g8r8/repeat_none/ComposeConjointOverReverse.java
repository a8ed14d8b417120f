/*
 * Composites a source picture stored with red in its low byte and blue in bits 16-23 beneath a
 * packed alpha-red-green-blue destination, using the conjoint over-reverse factors, so the
 * destination's own colour stays on top. compose reads both buffers' int arrays and strides and
 * realigns negative source offsets to zero. It then clamps each destination clip box to the
 * source's footprint and updates destination pixels in place, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Composition operator implementation for Conjoint Over Reverse
 */
public class ComposeConjointOverReverse implements IComposer {

    /**
     * Composition for Conjoint Over Reverse
     *
     * @param srcPicture - source picture
     * @param dstPicture - destination picture
     * @param dstClipOnSurface - destination clip region on surface
     * @param srcX - source x
     * @param srcY - source y
     * @param dstX - destination x
     * @param dstY - destination y
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = ((int[]) surfaceBuffer.getRawStorage());
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // Without a clip, the destination drawable extents serve as the only region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moves a negative source start to zero and pushes the destination start by the same
        // amount; srcY -2 with dstY 5 becomes 0 and 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source limits are the width and height plus the surface translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        int fa, da, dr, dg, db;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Keeps the box inside the area the source reaches; when nothing is left, dx1 >= dx2
            // or dy1 >= dy2 and no pixel is touched.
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

            for (int y = dy1; y < dy2; y++) {
                // Maps the destination row start (dx1, y) back into the source by subtracting
                // toDestX and toDestY.
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // 255 * a / 255 is exactly a and the clamp never fires, so fa = 255 - a, the
                    // share of source let through what the destination leaves uncovered.
                    fa = 255 * ((dv >>> 24)) / 255;
                    fa = fa > 255 ? 0 : 255 - fa;

                    // fa + a equals 255 for every a, so each written pixel is opaque.
                    da = fa + (dv >>> 24);
                    da = da > 255 ? 255 : da;

                    // Each channel is destination plus source * fa / 255, rounded; e.g. a 128,
                    // source 200, destination 50: (200 * 127 + 255 * 50 + 127) / 255 = 38277 / 255
                    // = 150. The clamp caps sums above 255.
                    dr = ((sv & 255) * fa + 255 * ((dv >>> 16) & 255) + 127) / 255;
                    dr = dr > 255 ? 255 : dr;

                    dg = (((sv >>> 8) & 255) * fa + 255 * ((dv >>> 8) & 255) + 127) / 255;
                    dg = dg > 255 ? 255 : dg;

                    db = (((sv >>> 16) & 255) * fa + 255 * (dv & 255) + 127) / 255;
                    db = db > 255 ? 255 : db;

                    // Packs alpha, red, green and blue from the high byte to the low byte.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
