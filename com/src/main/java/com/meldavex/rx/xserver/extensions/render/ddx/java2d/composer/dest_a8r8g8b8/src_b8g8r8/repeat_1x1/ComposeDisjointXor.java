package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Source alpha is not read. Its low byte feeds red and bits 16-23 feed blue.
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
                // Row start is y * stride + x1 in the int array; x2 and y2 are exclusive.
                int dstix = y * dstStride + dx1;
                int x = dx1;
                while (x < dx2) {
                    int da, dr, dg, db, fa, fb, dv, faDiv, fbDiv;

                    dv = dstRawStorage[dstix];
                    faDiv = 255;
                    fa = faDiv * (255 - (dv >>> 24)) / 255;
                    if (fa > 255) { fa = 255; }
                    fbDiv = dv >>> 24;
                    // 0 / fbDiv is 0 for non-zero alpha; alpha 0 gives MAX_VALUE, which the next
                    // line clamps to 255.
                    fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    if (fb > 255) { fb = 255; }

                    // At alpha 0, fa and fb are both 255, so alpha becomes 255 and each colour is
                    // source plus destination, clamped. At alpha 64, fb is 0 and fa is 191, so the
                    // pixel is the source scaled by 191, with alpha (48705 + 127) / 255 = 191.
                    da = (255 * fa + (dv >>> 24) * fb + 127) / 255;
                    if (da > 255) { da = 255; }
                    dr = ((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 127) / 255;
                    if (dr > 255) { dr = 255; }
                    dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 127) / 255;
                    if (dg > 255) { dg = 255; }
                    db = (((sv >>> 16) & 0xff) * fa + (dv & 0xff) * fb + 127) / 255;
                    if (db > 255) { db = 255; }

                    // Each channel has been clamped to one byte, so the shifted fields cannot
                    // overlap.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    x++;
                    dstix++;
                }
                y++;
            }
        }
    }

}
