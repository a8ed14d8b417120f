package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointInReverse implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int y = dy1;
            while (y < dy2) {
                // Row start is y * stride + x1 in the int array; x2 and y2 are exclusive bounds.
                int dstix = y * dstStride + dx1;
                int x = dx1;
                while (x < dx2) {
                    int da, dr, dg, db, fb, dv, fbDiv;

                    dv = dstRawStorage[dstix];
                    fbDiv = dv >>> 24;
                    // 0 / fbDiv is 0 for any non-zero alpha, giving fb 255 after the next line;
                    // alpha 0 gives MAX_VALUE, which the next line turns into fb 0.
                    fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    fb = fb > 255 ? 0 : 255 - fb;

                    // With fb 255, each channel c maps to (255c + 127) / 255 = c, so the pixel is
                    // unchanged. With fb 0, the whole pixel, alpha included, becomes 0.
                    da = ((dv >>> 24) * fb + 127) / 255;
                    dr = (((dv >>> 16) & 0xff) * fb + 127) / 255;
                    dg = (((dv >>> 8) & 0xff) * fb + 127) / 255;
                    db = ((dv & 0xff) * fb + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    x++;
                    dstix++;
                }
                y++;
            }
        }
    }

}
