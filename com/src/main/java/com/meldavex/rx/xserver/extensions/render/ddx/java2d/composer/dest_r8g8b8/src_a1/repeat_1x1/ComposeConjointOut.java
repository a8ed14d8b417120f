/*
 * Sets every destination pixel inside the clip to 0, so an r8g8b8 surface turns black with a zero
 * top byte whatever the source pixel holds. compose fetches the destination buffer and its row
 * stride and reads the single source pixel's alpha bit. It falls back to the drawable extents when
 * no clip is given, then walks each clip box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

        // Obtain surface and drawable characteristics.
        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstSurfaceBufferData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstSurfaceBufferRowStride = dstSurfaceBuffer.getStorageStride();

        ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
        int[] srcSurfaceBufferData = (int[]) srcSurfaceBuffer.getRawStorage();

        // The source repeats a single pixel; only its 1-bit alpha is used.
        int srcPixel = srcSurfaceBufferData[0];
        // The unsigned shift leaves 0 or 1.
        int srcAlpha = srcPixel >>> 31;


        // A null clip means the whole drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Get extents of pass.
        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            int y = y1;

            for (; y < y2; y++) {
                // This is the index of the first pixel of row y in this box; the stride is in int
                // elements.
                int dstIndex = (y * dstSurfaceBufferRowStride) + x1;
                int x = x1;
                // x and dstIndex advance together, so the index stays on the current column.
                for (; x < x2; x++, dstIndex++) {
                    int nsrcAlpha = 0xff * srcAlpha;
                    int factor = ((nsrcAlpha == 0) ? 0x7FFFFFFF : ((0xff * 0xff)/ nsrcAlpha));
                    factor = factor > 255 ? 0 : (255 - factor);

                    dstSurfaceBufferData[dstIndex] = 0;
                }
            }
        }
    }
}
