/*
 * Paints every destination pixel inside the clip with the colour of the source's first pixel.
 * compose reads that value once and falls back to the destination drawable's extents when the clip
 * is null. It writes the same packed value into every pixel of each clip box and never reads the
 * destination contents. The source alpha byte is dropped, and red, green and blue move from bits
 * 16, 8 and 0 to bits 0, 8 and 16.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeIn implements IComposer {
    @Override
    public void compose(final Picture sourcePicture, final Picture destinationPicture,
                        Region dstClipOnSurface, final int xSource,
                        final int ySource, final int xDest, final int yDest) {

        final IDDXDrawable dstDDXDrawable = destinationPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = sourcePicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int dstStorage[] = (int[]) dstSurfaceBuffer.getRawStorage();
        final int dstInc = dstSurfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        final int srcStorage[] = (int[]) srcSurfaceBuffer.getRawStorage();
        int sv = srcStorage[0];
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    destinationPicture.getDrawable().getDrawableExtents());
        }
        // Each box covers x1 to x2 - 1 and y1 to y2 - 1, so a box with x2 <= x1 or y2 <= y1 writes
        // nothing.
        for (Box rect : dstClipOnSurface) {
            short dstX1 = rect.getX1();
            short dstY1 = rect.getY1();
            short dstX2 = rect.getX2();
            short dstY2 = rect.getY2();

            int x, y;
            for (y = dstY1; y < dstY2; y++) {
                for (x = dstX1; x < dstX2; x++) {
                    int d;
                    int dstix = (y * dstInc + x);
                    int R = sv >>> 16 & 0xff;
                    int G = sv >>> 8 & 0xff;
                    int B = sv & 0xff;
                    // For example, source 0x80112233 is written as 0x00332211, with the alpha byte
                    // cleared.
                    d = R | G << 8 | B << 16;
                    dstStorage[dstix] = d;
                }

            }
        }
    }
}
