/*
 * Scales every destination pixel in a clip by the alpha of one repeated source pixel, rounding
 * each byte, and never reads the source's colour bytes. Only element 0 of the source storage is
 * sampled. A null clip falls back to the destination drawable's extents, and each row begins at y
 * times stride plus x1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcPixel = srcRawStorage[0];
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int factorB;
                    int fbDiv = 0xff;
                    // 255 * alpha / 255 equals alpha exactly, so factorB is the source alpha and
                    // the clamp below never changes it.
                    factorB = (fbDiv * (srcPixel >>> 24)) / 0xff;
                    if (factorB > 0xff) {
                        factorB = 255;
                    }
                    // Each byte becomes (d*alpha + 127) / 255, which stays within 255. Alpha 255
                    // keeps d, alpha 0 gives 0, and alpha 128 with d 200 gives 25727 / 255 = 100.
                    int dr = (((dstPixel & 0xff) * factorB + 0x07f) / 0xff);
                    int dg = (((dstPixel >>> 8 & 0xff) * factorB + 0x07f) / 0xff);
                    int db = (((dstPixel >>> 16 & 0xff) * factorB + 0x07f) / 0xff);
                    // Bits 0–7, 8–15 and 16–23 keep their positions, and bits 24–31 are written as
                    // zero.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | dr;
                    dstIndex++;
                }
            }

        }
    }
}
