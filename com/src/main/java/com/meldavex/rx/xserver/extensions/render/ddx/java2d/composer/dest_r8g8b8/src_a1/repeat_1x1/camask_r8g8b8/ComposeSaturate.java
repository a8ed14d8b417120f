/*
 * Walks every box of the destination clip, or the drawable's full extents when no clip is given,
 * and rewrites each r8g8b8 pixel from its own red, green and blue bytes. The mask pixel at the
 * same offset from dstX, dstY is read and split into channels, but the source picture is not read.
 * Each written pixel keeps its colour, and its top byte is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {

    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt or this cast throws, and its width doubles as
        // the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // system is all about dst
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Fa: min(1, (1-Ad)/As), 1
            // Fb: 1, 0 - As

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask indices are taken relative to dstX and dstY, so each clip box must fall
                // within the mask at that origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Fa: min(1, (1 - Ad) / As):
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // A zero mask channel takes the Integer.MAX_VALUE branch, which the clamp
                    // below brings down to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int dr = (((dv >>> 16) & 0xff));
                    int dg = (((dv >>> 8) & 0xff));
                    int db = (((dv) & 0xff));

                    // Rebuilding the pixel from its three low bytes leaves the top byte zero, so
                    // 0xFF102030 is stored as 0x00102030.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;

                }
            }
        }
    }

}
