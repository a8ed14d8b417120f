/*
 * Overwrites every destination pixel inside the clip with one colour read from the first word of
 * the source storage, stored as fully opaque. Old destination contents are never read. The clip
 * boxes are walked row by row, and each row is addressed through the destination stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSrc implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Both arrays must be int-backed or the cast throws. Only word 0 of the source is used
        // afterwards.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // FIXME! Should we use repeat at some point?
        int sv = srcRawStorage[0];
        if (dstClipOnSurface == null) {
            // A null clip is replaced by the drawable's full extents, so the whole drawable is
            // filled.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // x2 is exclusive, so each row writes x2 minus x1 consecutive ints starting at
                // dstix.
                for (int x = dx1; x < dx2; x++) {
                    // Compute the source
                    int dr = (sv & 0xff);
                    // The source bytes run red, green, blue from the low end, while the
                    // destination holds red in bits 16 to 23. Red and blue therefore trade places
                    // in the packed word.
                    int dg = ((sv >>> 8) & 0xff);
                    int db = ((sv >>> 16) & 0xff);
                    // The top byte is fixed at 0xff, so sv's own top byte is discarded.
                    dstRawStorage[dstix] = (0xff << 24 | dr << 16 | dg << 8 | db);
                    dstix++;
                }
            }
        }
    }

}
