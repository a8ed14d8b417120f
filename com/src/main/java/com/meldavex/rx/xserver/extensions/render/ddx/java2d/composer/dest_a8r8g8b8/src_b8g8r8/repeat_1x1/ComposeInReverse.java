/*
 * Walks every pixel of the destination inside the clip and writes back a word rebuilt from that
 * pixel's own alpha, red, green and blue bytes. The source picture is never read. Because the four
 * bytes are unpacked and repacked in the same positions, each stored word equals the word that was
 * read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // A null clip is replaced by a region spanning the drawable's extents, so the walk then
        // covers the whole drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                // The start index of each row is y times the stride in ints plus the box's left
                // edge. The right and bottom edges are exclusive, and an empty box writes nothing.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int da = dv >>> 24;
                    // The source is opaque, so the destination keeps its value
                    int dr = (dv >>> 16) & 0xff;
                    int dg = (dv >>> 8) & 0xff;
                    int db = dv & 0xff;

                    // Shifting the unchanged bytes back to bits 24, 16, 8 and 0 reproduces dv
                    // exactly.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                }
            }
        }
    }

}
