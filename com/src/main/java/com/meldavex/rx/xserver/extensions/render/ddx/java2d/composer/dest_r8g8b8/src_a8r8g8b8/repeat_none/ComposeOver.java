/*
 * Draws a source picture over a destination buffer. Each result channel is the source channel plus
 * the destination channel weighted by 255 minus the source alpha. compose reads both int-backed
 * buffers and moves a negative source origin onto the destination. It narrows each box of the clip
 * region, which defaults to the destination extent, to the source rectangle mapped into
 * destination space. Pixels are blended row by row, each channel is clamped to 255, and the top
 * byte is left zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOver implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both storages must be int arrays; strides count ints per row.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride(); // in int[]
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride(); // in int[]
        // When no clip is given, the destination drawable's whole extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is folded into the destination origin so that both stay
        // aligned.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping to the mapped source rectangle keeps source indices within the source's
            // width and height; an emptied box is skipped by the loops.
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
                // The source pixel for destination (x, y) is at (x - toDestX, y - toDestY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    // The unsigned shift gives alpha 0..255; fb is the share of destination that
                    // shows through.
                    final int fb = 255 - (sv >>> 24);
                    // The source is scaled by 255 so that one rounded divide covers both terms:
                    // source 200, alpha 128 (fb 127), destination 100 give (51000 + 12700 +
                    // 127)/255 = 250.
                    int dr = (((255 * ((sv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) * fb)) + 127) / 255;
                    // Nothing here limits a source channel to its alpha, so the sum can pass 255.
                    // Source 255, alpha 0 and destination 255 give 130177/255 = 510, which is
                    // clamped to 255.
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((255 * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fb)) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((255 * (sv & 0xFF)) + ((dv & 0xFF) * fb)) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    // Clamped channels fit in 8 bits, so packing cannot spill between fields; the
                    // top byte stays zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
