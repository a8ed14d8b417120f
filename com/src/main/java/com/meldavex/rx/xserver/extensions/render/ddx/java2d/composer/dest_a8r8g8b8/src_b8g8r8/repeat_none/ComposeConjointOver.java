/*
 * Blends a source picture whose pixels keep red in the low byte and blue in bits 16-23 onto a
 * packed alpha-red-green-blue destination surface, using the conjoint over factors. The single
 * compose method takes the int pixel arrays and strides from both drawables' buffers and shifts
 * negative source offsets to zero. It then walks each box of the destination clip, cut down to the
 * area the source covers, and rewrites destination pixels in place, row by row. Source alpha
 * enters the formulas as a fixed 255.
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
 * Composition operator implementation for Conjoint Over
 */
public class ComposeConjointOver implements IComposer {

    /**
     * Composition for Conjoint Over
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

        // A null clip means the whole destination drawable extents are composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the same distance is added to the
        // destination origin, so pixel pairing is unchanged; e.g. srcX -3 with dstX 10 becomes
        // srcX 0 with dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Width plus the surface translation marks the exclusive right edge up to which source
        // columns are read; height does the same for rows.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX to a source x gives the destination x it lands on, and subtracting it
        // maps back.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        int fb, da, dr, dg, db;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is clamped to the destination rectangle the source covers; if the box
            // lies wholly outside, a start ends at or past its end and the loops below run zero
            // times.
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
                // The source row is y - toDestY, and both indexes then advance one int per pixel
                // across the row.
                int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // fb ends at 0 for every destination alpha: zero takes Integer.MAX_VALUE, 128
                    // gives 65025 / 128 = 508 > 255, and 255 gives exactly 255, and each of these
                    // ends at 0. Hence da = (65025 + 127) / 255 = 255.
                    fb = dv >>> 24 == 0 ? Integer.MAX_VALUE : 255 * 255 / (dv >>> 24);
                    fb = fb > 255 ? 0 : 255 - fb;

                    da = (255 * 255 + (dv >>> 24) * fb + 127) / 255;
                    da = da > 255 ? 255 : da;

                    // With fb at 0, each channel is (255 * s + 127) / 255 = s, so the source byte
                    // is copied; the source low byte becomes destination red and bits 16-23 become
                    // blue.
                    dr = (255 * (sv & 255) + ((dv >>> 16) & 255) * fb + 127) / 255;
                    dr = dr > 255 ? 255 : dr;

                    dg = (255 * ((sv >>> 8) & 255) + ((dv >>> 8) & 255) * fb + 127) / 255;
                    dg = dg > 255 ? 255 : dg;

                    db = (255 * ((sv >>> 16) & 255) + (dv & 255) * fb + 127) / 255;
                    db = db > 255 ? 255 : db;

                    // Repacked with alpha in bits 24-31, then red, green and blue.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
