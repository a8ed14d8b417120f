/*
 * Fills every pixel inside the clip with the single value at index 0 of the source buffer, copied
 * unchanged, so the source acts as one repeated colour. compose reads the destination buffer's int
 * storage and stride, takes that one source value, then walks each clip box row by row. Without a
 * clip region it covers the destination drawable's whole extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for:
 * <ul>
 * <li>Destination Picture: a8r8g8b8</li>
 * <li>Source Image: a8r8g8b8</li>
 * <li>Repeat Type: 1x1</li>
 * </ul>
 */
public class ComposeSrc implements IComposer {
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get surface information

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        // Despite its name, this holds the destination drawable's buffer, and the loop below
        // writes into its storage.
        final ISurfaceBuffer srcSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int[] dSrcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
        final int dstStride = srcSurfaceBuffer.getStorageStride();

        final ISurfaceBuffer src1SurfaceBuffer = srcDDXDrawable.getBuffer();
        final int[] dSrc1RawStorage = (int[]) src1SurfaceBuffer.getRawStorage();
        final int sv = dSrc1RawStorage[0];

        final Region clip = dstClipOnSurface!=null?dstClipOnSurface: RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // compose
        for (final Box box : clip) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int dy=dy1; dy<dy2; ++dy) {
                // Row dy starts dy times stride ints into storage, so with stride 640 and a box at
                // x1 10, row 3 starts at index 1930.
                int dstix = dy * dstStride + dx1;

                // x2 and y2 are exclusive, so a box whose x1 equals x2 writes nothing.
                for (int dx=dx1; dx<dx2; ++dx) {
                    dSrcRawStorage[dstix] = sv;
                    dstix++;
                }
            }
        }
    }

}
