/*
 * Blends a source picture over a destination picture inside a clip, writing results in place into
 * the destination's int pixel array. Pixels are packed with alpha in the top byte, then red, green
 * and blue. The source always enters at full weight, while the destination's weight falls as
 * source alpha grows relative to destination alpha. compose resolves the clip and the
 * source-to-destination offset first, then walks each clip box row by row.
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

public class ComposeConjointOver implements IComposer {
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer sb = surfaceOwner.getBuffer();
        // The casts require one packed pixel per int element, and the strides are counted in those
        // elements.
        int[] dstRawStorage = (int[]) sb.getRawStorage();
        int dstStride = sb.getStorageStride();
        ISurfaceBuffer srcSb = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcSb.getRawStorage();
        int srcStride = srcSb.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination origin by the same amount: srcX = -3
        // with dstX = 10 becomes 0 and 13, so destination columns before 13 are never written.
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

        // Adding these to a source coordinate gives the destination coordinate; srcX = 2 and dstX
        // = 10 give 8.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are cut to the mapped source rectangle; a box outside it ends with x1 >= x2 or
            // y1 >= y2 and draws nothing.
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

                    // Fb
                    final int fbDiv = dv >>> 24;
                    // MAX_VALUE stands in for a zero destination alpha, avoiding division by zero
                    // and sending fb to 0. Otherwise fb is 255 minus 255*Sa/Da, or 0 once that
                    // passes 255: Sa = 51 and Da = 102 give 127, so fb = 128.
                    int fb = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (sv >>> 24) / fbDiv;
                    if (fb > 255)
                        fb = 0;
                    else
                        fb = 255 - fb;

                    // Da = Sa*Fa + Da*Fb
                    int da = (255 * (sv >>> 24) + (dv >>> 24) * fb + 127) / 255;
                    // Adding 127 rounds the division by 255 to nearest; with Sa = 51, Da = 102 and
                    // fb = 128, alpha is (13005 + 13056 + 127) / 255 = 102.
                    if (da > 255) {
                        da = 255; // so instance we can overflow because we are using 255*255 + 255*255 which equals
                                  // 130050
                    }

                    // Dr = Sr*Fa + Dr*Fb
                    int dr = (255 * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fb + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    // Dg = Sg*Fa + Dg*Fb
                    int dg = (255 * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    // Db = Sb*Fa + Db*Fb
                    int db = (255 * (sv & 0xff) + (dv & 0xff) * fb + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
