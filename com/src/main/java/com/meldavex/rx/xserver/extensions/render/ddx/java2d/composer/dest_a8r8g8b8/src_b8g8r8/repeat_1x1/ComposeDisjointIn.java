package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source int is read, and source alpha is not used. Its low byte becomes
        // red and bits 16-23 become blue.
        int sv = srcRawStorage[0];

        if (dstClipOnSurface == null) {
            // A null clip is replaced by a region over the drawable's extents, covering the whole
            // drawable.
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
                    int da, dr, dg, db, fa, dv, faDiv;

                    dv = dstRawStorage[dstix];
                    faDiv = 255;
                    fa = faDiv * (255 - (dv >>> 24)) / 255;
                    // The two steps cancel out: fa is first 255 minus destination alpha, then 255
                    // minus that, so fa ends equal to destination alpha.
                    fa = fa > 255 ? 0 : 255 - fa;

                    da = fa;
                    // Adding 127 before dividing by 255 rounds to nearest. Example: destination
                    // alpha 64 and source red 200 give (12800 + 127) / 255 = 50, with alpha 64.
                    dr = ((sv & 0xff) * fa + 127) / 255;
                    dg = (((sv >>> 8) & 0xff) * fa + 127) / 255;
                    db = (((sv >>> 16) & 0xff) * fa + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    x++;
                    dstix++;
                }
                y++;
            }
        }
    }

}
