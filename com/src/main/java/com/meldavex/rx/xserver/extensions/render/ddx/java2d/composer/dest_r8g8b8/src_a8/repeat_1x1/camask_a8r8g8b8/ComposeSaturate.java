/*
 * Rewrites each destination pixel inside a clip with its own red, green and blue bytes and clears
 * its top byte, so 0xFF336699 becomes 0x00336699. The mask image is kept from construction, and
 * each compose call reads a copy of its pixels alongside the destination int array. The loop walks
 * every clip box row by row and writes back in place. It reads no source data.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

/**
 * Program dependent optimized composing operation.
 */
public class ComposeSaturate implements IComposer {

    /**
     * Mask kept for compose; its buffer must be a DataBufferInt.
     */
    private final BufferedImage maskImage;

    /**
     * Creates composer applying the given mask over destination.
     *
     * @param maskImage mask image
     */
    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * @see IComposer
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        int dv, mv;
        int dr, dg, db;
        int faR, faG, faB;
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination buffer holds one int per pixel, with rows dstStride ints apart.
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // get mask data
        Raster maskData = maskImage.getData();
        // The mask array is read here, so a non-int mask buffer fails with a ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskData.getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // If no clip is given, the drawable extents are used.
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
                // The mask is aligned at (dstX, dstY): with dstX 3, dstY 3 and width 5, pixel (4,
                // 4) maps to index 6. The clip must stay inside that area, or the index leaves the
                // array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];
                    faR = ((mv >>> 16) & 0xff);
                    faG = ((mv >>> 8) & 0xff);
                    faB = (mv & 0xff);
                    faR = (faR == 0) ? Integer.MAX_VALUE : (0 / faR);
                    faG = (faG == 0) ? Integer.MAX_VALUE : (0 / faG);
                    faB = (faB == 0) ? Integer.MAX_VALUE : (0 / faB);
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }
                    // The three colour bytes are split out unchanged.
                    dr = (dv >>> 16) & 0xff;
                    dg = (dv >>> 8) & 0xff;
                    db = dv & 0xff;

                    // Repacking only 24 bits drops the top byte, as the example in the file
                    // overview shows.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    // Both indices move one pixel; the next row recomputes them from its base.
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
