/*
 * Combines a single 32-bit source pixel, used for every position, with an 8-bit alpha-only
 * destination in place. The full destination alpha is kept and the source alpha, scaled by a
 * factor taken from the destination-to-source alpha ratio, is added to it. Only bytes inside the
 * clip boxes, or the whole drawable extent when no clip is given, change.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts require one byte per destination pixel and one int per source pixel.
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
                    int srcAlpha = srcPixel >>> 24;
                    // Ratio 255*dst/src; zero source alpha maps to MAX_VALUE and so factor 0.
                    // Example: dst 128, src 200 gives 32640/200 = 163.
                    int srcFactor = srcAlpha == 0 ? Integer.MAX_VALUE : (0xff * (dstByte & 0xff)) / srcAlpha;
                    // Ratio over 255 (dst exceeds src) gives 0; else 255-163 = 92.
                    srcFactor = (srcFactor > 0xff) ? 0 : (0xff - srcFactor);
                    // Rounded sum over 255: (200*92 + 255*128 + 127)/255 = 51167/255 = 200.
                    int resultAlpha = (((srcPixel >>> 24) * srcFactor) + (0xff * (dstByte & 0xff)) + 0x7f) / 0xff;
                    // Capped at 255 because the two terms together can exceed a byte before the
                    // cast.
                    if(resultAlpha > 0xff) resultAlpha = 0xff;
                    dstRawStorage[dstIndex] = (byte) resultAlpha;
                    dstIndex++;
                }
            }
        }
    }
}
