/*
 * Clears pixels in a destination of one int per pixel wherever a one-bit-per-pixel source mask has
 * its bit set, and leaves pixels with a clear bit unchanged. Negative source offsets are clamped
 * to zero first, and the destination offset moves by the same amount. A fixed translation then
 * maps source coordinates to destination ones. Each clip box is cut to the translated source
 * rectangle and walked row by row, reading one mask bit and one destination int per pixel.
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

public class ComposeDisjointOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Shifting left by 5 multiplies the stride by 32, so srcStride counts bits per source row
        // and srcix below is a bit index; a stride of 2 ints gives 64 bits per row.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // With no clip given, the whole drawable extent is used, so every box still gets cut to
        // the source rectangle below.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compute which part of the source will actually be translated to the dest buffer
        if (srcX < 0) {
            // Skipping negative source columns moves the destination start right by the same
            // count: srcX -3 with dstX 10 becomes srcX 0, dstX 13.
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
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++) {
                    // Get source alpha and shift to lowest bit
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
                    // Get dest value
                    int dv = dstRawStorage[dstix];
                    // A clear bit gives fb 255 and keeps the pixel; a set bit gives 255 * 0 / 255
                    // = 0 and clears it.
                    int fb = (255 * (255 - (sv * 255))) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }

                    // (c * fb + 127) / 255 rounds the scaled channel: c 200 with fb 255 gives
                    // 51127 / 255 = 200, and any c with fb 0 gives 0.
                    int dr = ((dv & 0xff) * fb + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fb + 127) / 255;

                    // Only the low 24 bits are rebuilt, so the top byte of the stored int is
                    // written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                }
            }
        }
    }

}
