/*
 * Rewrites every destination pixel inside a clip region with its three low bytes kept and its top
 * byte set to zero, reading the matching mask pixel at each step. No source pixel is read here.
 * The mask is addressed with its origin at (dstX, dstY) on the surface, so each clip box must lie
 * within both the destination storage and the mask, or an array index goes out of range.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {

    /**
     * The mask is fixed at construction; compose reads it through an int data buffer and treats
     * its rows as width ints apart.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData hands back a copy of the raster, so the mask is read from a fresh
        // snapshot on every compose call.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the drawable's whole extents.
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
                // Mask row and column are the pixel's surface position minus (dstX, dstY): dstX 4,
                // dstY 3 and a box starting at (6, 3) make maskix start at 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int lfaR = 0;
                    int faDivR = mv & 0xFF;
                    if (faDivR == 0) {
                        lfaR = Integer.MAX_VALUE;
                    } else {
                        lfaR = (0xFF * 0xFF) / faDivR;
                    }
                    int lfaG = 0;
                    int faDivG = (mv >>> 8) & 0xFF;
                    if (faDivG == 0) {
                        lfaG = Integer.MAX_VALUE;
                    } else {
                        lfaG = (0xFF * 0xFF) / faDivG;
                    }
                    int lfaB = 0;
                    int faDivB = (mv >>> 16) & 0xFF;
                    if (faDivB == 0) {
                        lfaB = Integer.MAX_VALUE;
                    } else {
                        lfaB = (0xFF * 0xFF) / faDivB;
                    }

                    lfaR = lfaR > 0xFF ? 0 : 0xFF - lfaR;
                    lfaG = lfaG > 0xFF ? 0 : 0xFF - lfaG;
                    lfaB = lfaB > 0xFF ? 0 : 0xFF - lfaB;

                    int dr = ((dv >>> 16) & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = (dv & 0xFF);

                    //RGB storage
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
