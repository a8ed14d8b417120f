/*
 * Blends source and destination pixels inside a clip and writes results in place into the
 * destination's int array of packed alpha, red, green and blue pixels. The source weight falls as
 * the destination's transparency (255 - Da) grows relative to Sa. The destination weight grows
 * with the source's transparency relative to Da, capped at 255. compose clamps negative source
 * origins, derives the source-to-destination offset, trims every clip box to the source area and
 * blends pixel by pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointAtop implements IComposer {
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer sb = surfaceOwner.getBuffer();
        // Both casts expect one packed pixel per int, and the strides count ints per row.
        int[] dstRawStorage = (int[]) sb.getRawStorage();
        int dstStride = sb.getStorageStride();
        ISurfaceBuffer srcSb = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcSb.getRawStorage();
        int srcStride = srcSb.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets move into the destination offset; for example, srcX = -4 and
        // dstX = 0 become 0 and 4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Source extents in surface coordinates
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are clamped to the source rectangle mapped by toDestX and toDestY; boxes fully
            // outside end up empty and are skipped by the loops.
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
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // Fa
                    final int faDiv = sv >>> 24;
                    // A zero source alpha becomes MAX_VALUE so fa is forced to 0 without dividing
                    // by zero; otherwise fa = 255 - 255*(255 - Da)/Sa, or 0 past 255. Sa = Da =
                    // 128 gives 253, so fa = 2.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDiv;
                    if (fa > 255)
                        fa = 0;
                    else
                        fa = 255 - fa;

                    // Fb
                    final int fbDiv = dv >>> 24;
                    // Unlike fa, fb is capped rather than inverted: a zero destination alpha
                    // yields 255, and Sa = Da = 128 gives fb = 253.
                    int fb = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - (sv >>> 24)) / fbDiv;
                    if (fb > 255)
                        fb = 255;

                    // Da = Sa*Fa + Da*Fb
                    int da = ((sv >>> 24) * fa + (dv >>> 24) * fb + 127) / 255;
                    // Adding 127 rounds to nearest; for Sa = Da = 128, alpha is (256 + 32384 +
                    // 127) / 255 = 128.
                    if (da > 255) {
                        da = 255;
                    }

                    // Dr = Sr*Fa + Dr*Fb
                    int dr = (((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    // Dg = Sg*Fa + Dg*Fb
                    int dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    // Db = Sb*Fa + Db*Fb
                    int db = ((sv & 0xff) * fa + (dv & 0xff) * fb + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
