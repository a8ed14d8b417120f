/*
 * Paints opaque black into a destination A8R8G8B8 surface wherever the 1-bit source has a set bit,
 * and keeps the pixel where the bit is clear. The source supplies only alpha 0 or 255 and no
 * colour. compose fetches both int[] buffers and shifts a negative source origin onto the
 * destination. It then clamps every clip box to the source rectangle in destination coordinates
 * and blends pixel by pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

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
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1-bit source: stride and source index are counted in bits
        int srcStride = srcBuffer.getStorageStride() << 5;


        // Without a clip region, the destination drawable's extent is composed, bounded only by
        // the source rectangle.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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

        // toDestX and toDestY map a source coordinate to a destination one. After the origin
        // shift, srcX + toDestX equals dstX, so the left clamp below starts at dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source index counts bits: row (y - toDestY) times the bit stride, plus the
                // source column.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    // Picks bit srcix & 31 of word srcix >> 5, counting from the high end, and
                    // yields 0 or 1.
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    int dv = dstRawStorage[dstix];

                    int fb = (255 - (sv * 255));
                    // Alpha is source alpha plus destination alpha times fb / 255. A set bit gives
                    // (65025 + 0 + 127) / 255 = 255, and a clear bit gives (255 * dA + 127) / 255
                    // = dA.
                    int da = (((sv * 255) * 255) + (dv >>> 24) * fb + 127) / 255;
                    if (da > 255) da = 255;

                    // Colours scale by fb alone, since the source adds none: they become zero
                    // under a set bit and stay unchanged under a clear one.
                    int dr = (fb * ((dv >>> 16) & 0xFF) + 127) / 255;
                    int dg = (fb * ((dv >>> 8) & 0xFF) + 127) / 255;
                    int db = (fb * ((dv) & 0xFF) + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
