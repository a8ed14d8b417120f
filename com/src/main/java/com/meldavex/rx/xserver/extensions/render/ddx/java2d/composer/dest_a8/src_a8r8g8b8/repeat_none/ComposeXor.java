/*
 * Combines source and destination alpha with the XOR rule on an 8-bit alpha-only destination,
 * keeping each side's coverage only where the other side is absent. compose reads the packed
 * 32-bit source array and the byte destination array directly and trims each destination clip box
 * to the translated source rectangle. It then overwrites each byte with the blended alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeXor implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                    int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Without a clip, every pixel of the destination drawable is a candidate.
        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                            RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving a negative source origin onto the destination skips the source columns and rows
        // before zero without misaligning the rest.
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
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        int x1, y1, x2, y2, y;
        int srcix, dstix, sv, dv, fa, fb, da;

        for (Box box : dstClipOnSurface) {

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();

            // The four clamps intersect the box with the source rectangle in destination space; an
            // inverted result simply runs no rows or columns.
            if (x1 < (srcX + toDestX))
                x1 = srcX + toDestX;
            if (y1 < (srcY + toDestY))
                y1 = srcY + toDestY;
            if (x2 > (srcX2 + toDestX))
                x2 = srcX2 + toDestX;
            if (y2 > (srcY2 + toDestY))
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++) {

                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;

                for (int x = x1; x < x2; x++, srcix++, dstix++) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];

                    // fa weights the source by what the destination leaves uncovered, and fb
                    // weights the destination by what the source leaves uncovered.
                    fa = 255 - (dv & 0xff);
                    fb = 255 - (sv >>> 24);

                    // Example: sa = 200, da = 100 gives (200 * 155 + 100 * 55 + 127) / 255 = 143,
                    // while both fully opaque gives 0.
                    da = ((sv >>> 24) * fa + (dv & 0xff) * fb + 127) / 255;
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
