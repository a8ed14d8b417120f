/*
 * Clears destination A8R8G8B8 pixels to transparent black wherever the 1-bit source has a set bit,
 * and leaves them untouched where the bit is clear. compose reads the int[] storage of both
 * pictures and shifts a negative source origin to zero. It then clamps each clip box to the source
 * rectangle placed in destination space and rewrites the covered pixels row by row.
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

public class ComposeOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1-bit source: stride and source index are counted in bits
        int srcStride = srcBuffer.getStorageStride() << 5;


        // A null clip means the whole destination drawable extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to zero and the destination origin moves by the same
        // amount, so the two stay aligned: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // If a box misses the source rectangle, these clamps leave dx1 >= dx2 or dy1 >= dy2,
            // and the loops below run zero times.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    // Bits are packed 32 per int, most significant bit first: srcix 37 reads word
                    // 1 shifted right by 26, giving 0 or 1.
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01);
                    int dv = dstRawStorage[dstix];

                    // fb is 255 for a clear bit and 0 for a set one. Because (255 * c + 127) / 255
                    // floors back to c, a clear bit keeps every channel exactly, while a set bit
                    // zeroes all four. The unsigned shifts keep each channel in 0..255 even when
                    // the packed int is negative.
                    int fb = (255 - (sv * 255));
                    int da = (fb * (dv >>> 24) + 127) / 255;
                    int dr = (fb * ((dv >>> 16) & 0xFF) + 127) / 255;
                    int dg = (fb * ((dv >>> 8) & 0xFF) + 127) / 255;
                    int db = (fb * ((dv) & 0xFF) + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
