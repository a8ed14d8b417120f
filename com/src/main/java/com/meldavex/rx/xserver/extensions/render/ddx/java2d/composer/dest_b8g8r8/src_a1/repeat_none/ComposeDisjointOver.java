/*
 * Blends a one-bit-per-pixel source mask onto a destination holding one int per pixel, scaling
 * each destination channel by 255 where the mask bit is clear and by 0 where it is set. The source
 * offset is clamped to non-negative values, and the destination shifts to match. A constant
 * translation then maps source to destination coordinates. Each clip box, or the drawable extent
 * when no clip is passed, is cut to that translated source rectangle before the per-pixel loop.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOver implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source holds one bit per pixel, so the int stride times 32 gives row length in bits.
        int srcStride = srcBuffer.getStorageStride() << 5;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compute which part of the source will actually be translated to the dest buffer
        if (srcX < 0) {
            // Any negative source coordinate is folded into the destination offset; srcY -2 with
            // dstY 5 becomes srcY 0, dstY 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom edges of the source: its width and height offset by the picture's
        // surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Now set up constants used to calculate actual dest pixel
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Make sure we stay within the region spanned by the source
            if (dx1 < srcX + toDestX) {
                // Adding toDestX turns the source edge into a destination column; a box from x 5
                // with dstX 13 now starts at 13. A box left empty (dx1 >= dx2) runs no rows.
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
                // Bit index of the first source pixel for this row; srcix >> 5 picks the int, and
                // 31 - (srcix & 0x1f) reads bits from the most significant end, so bit index 37 is
                // bit 26 of int 1.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++) {
                    // Get source alpha and shift to lowest bit
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
                    // Get dest value
                    int dv = dstRawStorage[dstix];
                    // Bit 0 yields fb 255, bit 1 yields 0; the cap at 255 never changes these two
                    // results.
                    int fb = (255 * (255 - (sv * 255))) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }

                    int dr = ((dv & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fb + 127) / 255;

                    // Channels are packed back as blue, green, red from high to low, leaving bits
                    // 24 to 31 zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
