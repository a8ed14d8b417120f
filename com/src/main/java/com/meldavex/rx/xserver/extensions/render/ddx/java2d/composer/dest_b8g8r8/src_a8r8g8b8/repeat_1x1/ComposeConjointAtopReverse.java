/*
 * Combines one repeated source pixel with every destination pixel in a clip. Each byte is factorA
 * times the source byte plus factorB times the matching destination byte, divided by 255 with
 * rounding and clamped at 255. Only element 0 of the source is sampled. A null clip falls back to
 * the destination drawable's extents, and each row starts at y times stride plus x1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer {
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
                    int factorA;
                    int faDivisor = (srcPixel >>> 24);
                    // A zero alpha would divide by zero, so it takes Integer.MAX_VALUE instead.
                    if (faDivisor == 0) factorA = 0x7fffffff;
                    else
                        factorA = (0xff * 0xff) / faDivisor;
                    // 65025 / alpha is 255 at alpha 255 and larger below it, so factorA comes out
                    // 0 for every alpha. Alpha 255 gives 255 - 255 = 0, and alpha 128 gives 508,
                    // which maps to 0.
                    factorA = factorA > 0xff ? 0 : 0xff - factorA;
                    int factorB;
                    int fbDiv = 0xff;
                    // 255 * alpha / 255 is exactly alpha, at most 255, so factorB is the source
                    // alpha.
                    factorB = (fbDiv * (srcPixel >>> 24)) / 0xff;
                    if (factorB > 0xff) {
                        factorB = 255;
                    }
                    // With factorA at 0 the source colour adds nothing, and each byte is (d*alpha
                    // + 127) / 255. For example, alpha 128 and destination 200 give 100.
                    int dr = (((srcPixel >>> 16 & 0xff) * factorA + (dstPixel & 0xff) * factorB + 0x07f) / 0xff);
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((srcPixel >>> 8 & 0xff) * factorA + (dstPixel >>> 8 & 0xff) * factorB + 0x07f) / 0xff);
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((srcPixel & 0xff) * factorA + (dstPixel >>> 16 & 0xff) * factorB + 0x07f) / 0xff);
                    if (db > 255) {
                        db = 255;
                    }
                    // Destination bits 0–7 pair with source bits 16–23, and bits 16–23 pair with
                    // source bits 0–7. Bits 24–31 become zero.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | dr;
                    dstIndex++;
                }
            }

        }
    }
}
