/*
 * Writes into an 8-bit alpha-only destination, in place, the destination alpha scaled by a factor
 * taken from the source-to-destination alpha ratio, using the first stored 32-bit source pixel for
 * every position. Only bytes inside the clip boxes, or the whole drawable extent when no clip is
 * given, are touched.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is one byte per pixel, source one int per pixel; other array types
        // fail these casts.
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
                    // Ratio 255*src/dst; a zero destination alpha gives MAX_VALUE, which the next
                    // line turns into factor 0. Example: src 100, dst 200 gives 25500/200 = 127.
                    int dstFactor = dstAlpha == 0 ? Integer.MAX_VALUE : (0xff * (srcPixel >>> 24)) / dstAlpha;
                    // Ratio above 255 (src exceeds dst) gives 0, else 255-127 = 128.
                    dstFactor = (dstFactor > 0xff) ? 0 : (0xff - dstFactor);
                    // Rounded scale of the destination alpha: (200*128+127)/255 = 100; it cannot
                    // exceed 255, so no clamp follows.
                    int resultAlpha = (((dstByte & 0xff) * dstFactor) + 0x7f) / 0xff;
                    dstRawStorage[dstIndex] = (byte) resultAlpha;
                    dstIndex++;
                }
            }
        }
    }
}
