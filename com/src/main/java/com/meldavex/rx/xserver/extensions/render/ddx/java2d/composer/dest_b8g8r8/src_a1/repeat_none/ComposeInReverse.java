/*
 * Keeps destination pixels where a one-bit-per-pixel source mask has its bit set and zeroes the
 * colour channels where the bit is clear. Negative source offsets are clamped, with the
 * destination offset adjusted to match. A fixed translation then maps source coordinates onto the
 * destination. Each clip box, or the drawable extent when no clip is given, is limited to the
 * translated source rectangle, and the loop reads one mask bit and rewrites one destination int
 * per pixel.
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

public class ComposeInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Stride in ints shifted by 5, so source row offsets are counted in bits.
        int srcStride = srcBuffer.getStorageStride() << 5;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compute which part of the source will actually be translated to the dest buffer
        if (srcX < 0) {
            // A source start of -5 with dstX 0 becomes srcX 0 and dstX 5, skipping columns the
            // source lacks.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        // Far source edges, width and height offset by the surface translation.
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
                // The box is cut to the translated source rectangle on every side; an empty result
                // visits no pixels.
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
                // Subtracting the translation finds the matching source pixel; for row y 12 with
                // toDestY 10, source row 2 starts at bit 2 * srcStride plus the column.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++) {
                    // Get source alpha and shift to lowest bit
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
                    // Get dest value
                    int dv = dstRawStorage[dstix];
                    // The mask bit becomes the factor directly: bit 1 gives 255 and keeps the
                    // channel, bit 0 gives 0 and clears it.
                    int fb = sv * 255;

                    int dr = ((dv & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fb + 127) / 255;

                    // Rebuilds blue, green and red from high to low; bits 24 to 31 are written as
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                }
            }
        }
    }

}
