/*
 * Walks a one-bit-per-pixel source mask over a destination holding one int per pixel, zeroing the
 * colour channels where the mask bit is set and keeping them where it is clear. Source offsets
 * below zero are clamped and the destination offset is moved by the same amount. A single
 * translation maps source to destination coordinates. Every box of the destination clip, or of the
 * drawable extent when no clip is passed, is trimmed to the translated source rectangle before
 * pixels are visited.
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

public class ComposeDisjointXor implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Times 32 turns the stride in ints into bits, since each source pixel is a single bit.
        int srcStride = srcBuffer.getStorageStride() << 5;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compute which part of the source will actually be translated to the dest buffer
        if (srcX < 0) {
            // Dropping off-source columns on the left keeps source and destination aligned: srcX
            // -4 and dstX 0 become srcX 0 and dstX 4.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        // Source extent in source coordinates, offset by the picture's surface translation.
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
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                // Limits the box to where translated source pixels exist; with width 20,
                // translation 0, srcX 4 and dstX 10, toDestX is 6 and dx2 is capped at 26.
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // Each destination row starts at the matching source row's bit index, found by
                // undoing the translation.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++) {
                    // Get source alpha and shift to lowest bit
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
                    // Get dest value
                    int dv = dstRawStorage[dstix];
                    int fa = (sv * 255);
                    // fa works out to 255 for a clear bit (Integer.MAX_VALUE capped below) and to
                    // 0 / 255 = 0 for a set bit; testing fa == 0 first avoids dividing by zero.
                    fa = fa == 0 ? Integer.MAX_VALUE : 0 / fa;
                    if (fa > 255) {
                        fa = 255;
                    }
                    // Clear bit gives 255, set bit gives 0.
                    int fb = (255 * (255 - (sv * 255))) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }

                    // With the added 127 the scale rounds, so fb 255 returns each channel
                    // unchanged and fb 0 returns 0.
                    int dr = ((dv & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fb + 127) / 255;

                    // The alpha byte above bit 23 is not carried over and ends up zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                }
            }
        }
    }

}
