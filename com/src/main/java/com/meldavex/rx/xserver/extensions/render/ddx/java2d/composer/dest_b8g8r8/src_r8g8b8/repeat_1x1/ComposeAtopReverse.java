/*
 * Rewrites each destination pixel inside the clip from its own channels and never reads the
 * source. Each channel is written back to the bit position it was read from, so the low 24 bits of
 * every pixel keep their value and the top byte is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // With no clip given, the whole destination drawable extent is walked.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    // Red stays in bits 0-7, green in 8-15 and blue in 16-23, so only bits 24-31
                    // can change, and they become zero.
                    int dv = dstRawStorage[dstix];
                    int dr = (dv & 0xff);
                    int dg = ((dv >>> 8) & 0xff);
                    int db = ((dv >>> 16) & 0xff) ;
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                    dstix++;
                }
            }
        }
    }
}
