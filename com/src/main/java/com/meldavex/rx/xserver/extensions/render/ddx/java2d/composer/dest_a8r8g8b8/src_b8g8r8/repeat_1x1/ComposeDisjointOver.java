package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Source alpha is not read. The low byte of the source feeds red and bits 16-23 feed blue.
        int sv = srcRawStorage[0];

        if (dstClipOnSurface == null) {
            // A null clip is replaced by a region over the drawable's extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int y = dy1;
            while (y < dy2) {
                int dstix = y * dstStride + dx1;
                int x = dx1;
                while (x < dx2) {
                    int da, dr, dg, db, fb, dv, fbDiv;

                    dv = dstRawStorage[dstix];
                    fbDiv = dv >>> 24;
                    // 0 / fbDiv is 0 for non-zero alpha; alpha 0 gives MAX_VALUE, which the next
                    // line clamps to 255.
                    fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    if (fb > 255) { fb = 255; }

                    // The source term is 255 * 255, so alpha is (65025 + 127) / 255 = 255 whether
                    // fb is 0 or 255.
                    da = (255 * 255 + (dv >>> 24) * fb + 127) / 255;
                    if (da > 255) { da = 255; }
                    // With fb 0, this yields the source channel itself. With fb 255, source and
                    // destination add, so 200 + 100 clamps to 255. The clamps keep each value
                    // within one byte, so the OR below cannot spill into the next channel.
                    dr = (255 * (sv & 0xff) + ((dv >>> 16) & 0xff) * fb + 127) / 255;
                    if (dr > 255) { dr = 255; }
                    dg = (255 * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 255) { dg = 255; }
                    db = (255 * ((sv >>> 16) & 0xff) + (dv & 0xff) * fb + 127) / 255;
                    if (db > 255) { db = 255; }

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    x++;
                    dstix++;
                }
                y++;
            }
        }
    }

}
