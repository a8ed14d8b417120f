/*
 * Combines a single 32-bit source pixel, used for every position, with an 8-bit alpha-only
 * destination in place. The full source alpha is added to the destination alpha scaled by a factor
 * derived from the source-to-destination alpha ratio. Only bytes inside the clip boxes, or the
 * whole drawable extent when no clip is given, change.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per destination pixel and one int per source pixel are required by these casts.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // 1x1 repeating source: its single pixel applies everywhere
        int srcPixel = srcRawStorage[0];

        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1; y < dy2; y++) {
                // Boxes index the buffer directly; the stride counts array elements per row.
                int dstIndex = (y * dstStride) + dx1;
                for(int x = dx1; x < dx2; x++) {
                    byte dstByte = dstRawStorage[dstIndex];
                    int dstAlpha = dstByte & 0xff;
                    // Ratio 255*src/dst; zero destination alpha maps to MAX_VALUE and so to factor
                    // 0, avoiding division by zero. Example: src 100, dst 200 gives 127.
                    int dstFactor = dstAlpha == 0 ? Integer.MAX_VALUE : (0xff * (srcPixel >>> 24)) / dstAlpha;
                    // Ratio over 255 gives 0; else 255-127 = 128.
                    dstFactor = (dstFactor > 0xff) ? 0 : (0xff - dstFactor);
                    // Source term is 255*src so both terms share the /255 scale: (25500 + 200*128
                    // + 127)/255 = 200.
                    int resultAlpha = ((0xff * (srcPixel >>> 24)) + ((dstByte & 0xff) * dstFactor) + 0x7f) / 0xff;
                    // The sum of two terms can pass 255, and the byte cast would wrap, so it is
                    // capped.
                    if(resultAlpha > 0xff) resultAlpha = 0xff;
                    dstRawStorage[dstIndex] = (byte) resultAlpha;
                    dstIndex++;
                }
            }
        }
    }
}
