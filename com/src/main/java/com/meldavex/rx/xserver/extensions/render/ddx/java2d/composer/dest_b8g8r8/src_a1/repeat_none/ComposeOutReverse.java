/*
 * Composites a one-bit-per-pixel source mask onto a destination that stores one int per pixel.
 * Where a mask bit is set, the pixel's three low bytes become zero; where it is clear, they are
 * kept. In both cases bits 24 to 31 are cleared. Clip boxes are clamped to the source rectangle at
 * the destination offset, then each pixel's mask bit is found by its bit index.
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

@SuppressWarnings({"ForLoopReplaceableByForEach"})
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
        // The shift by 5 turns the source stride from ints into bits, since each int packs 32 mask
        // pixels. From here on, srcix is a bit index and not a word index.
        int srcStride = srcBuffer.getStorageStride() << 5;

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
        // Adding toDestX to a source x gives its destination x. Subtracting it, as the row setup
        // below does, maps the other way.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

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
                // This is the bit for source column dx1 - toDestX on source row y - toDestY.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    // srcix >> 5 picks the word, and the shift takes bits from the most
                    // significant end first. For srcix = 37 it reads word 1 and shifts by 26.
                    int sv = srcRawStorage[srcix >> 5];
                    sv >>>= (31 - (srcix & 0x1F));
                    sv = sv & 1;

                    int dv = dstRawStorage[dstix];

                    //Composit with out reverse
                    int fb = (255 - (sv * 255));
                    // fb is 0 for a set bit and 255 for a clear one. Adding 127 rounds, so 200 *
                    // 255 + 127 over 255 gives back 200, and with fb = 0 each channel gives 0.
                    int dr = ((dv & 0xFF) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fb + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fb + 127) / 255;

                    // Only three bytes are put back, so the top byte of every written pixel is
                    // zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                } //end X loop
            } //end Y loop
        }

    }
}
