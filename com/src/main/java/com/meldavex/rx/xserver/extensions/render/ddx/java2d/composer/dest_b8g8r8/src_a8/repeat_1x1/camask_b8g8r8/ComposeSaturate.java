/*
 * Walks each box of the destination clip, or the whole drawable's extents when no clip is given,
 * and rewrites each 32-bit destination pixel from its own three low bytes. The colour bytes come
 * back as they were, and bits 24-31 are left zero. The mask is fixed at construction and read at
 * matching positions, with mask pixel (0,0) aligned to destination (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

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

    /**
     * Mask read as packed ints, so its raster must be backed by a DataBufferInt or the cast in
     * compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        // Row length of the destination storage in ints, so pixel (x, y) sits at y * dstStride +
        // x.
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed as exactly width ints each.
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable, whose extents become a single region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Offsetting by (dstX, dstY) puts mask pixel (0,0) under destination (dstX, dstY);
                // with dstX = 10, dstY = 5 and width 20, destination (12, 7) reads mask index 2 *
                // 20 + 2 = 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //fA = min((1 – Ad)/Aa, 1), Ad (Alpha of source found in destination) and Aa (Aplha defined in alpha mask)

                    int faDivR = (mv & 0xff);
                    int faR = ( faDivR == 0 ? 0x7fff_ffff : 0 / faDivR );
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faG = ( faDivG == 0 ? 0x7fff_ffff : 0 / faDivG );
                    int faDivB = ((mv >>> 16) & 0xff);
                    int faB = ( faDivB == 0 ? 0x7fff_ffff : 0 / faDivB );

                    if (faR > 255) { faR = 255; }
                    if (faG > 255) { faG = 255; }
                    if (faB > 255) { faB = 255; }

                    //fB = 1

                    // (C = 1) Output = ((Source * C) + (Dest * (1 - C)))
                    // (Alpha of source found in destination = 0) Output = ((Source * (Aa * min((1-Ad)/Aa,1))) + (Dest * (1 - Aa))
                    // Output = ((Source * Aa) + destination)
                    // This optimizes to: Output = Destination  because Source = 0 in mask passthrough case
                    int dr = (dv & 0xFF);
                    int dg = (dv >>> 8) & 0xFF;
                    int db = (dv >>> 16) & 0xFF;
                    // Repacks the three bytes in place, leaving bits 24-31 zero, so 0xFF112233 is
                    // written back as 0x00112233.
                    dstRawStorage[dstix] = (db << 16 ) | (dg << 8) | dr;
                    dstix++;
                    // Both indices step together because a box row covers consecutive pixels in
                    // each buffer.
                    maskix++;
                }
            }
        }
    }
}
