/*
 * Writes 0 to each destination pixel covered by both the draw region and the one-bit source mask's
 * bounds, shifted by the surface translation. Negative source coordinates are first folded into
 * the destination origin. Every box of the region, or of the whole destination when none is given,
 * is then clipped to the source extent. Inside each clipped box, one index walks the packed mask
 * bit by bit and another walks the int-per-pixel destination, advancing in step. The value stored
 * does not depend on the mask bit.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOut implements IComposer {

    @Override
    public void compose(Picture pSrc, Picture pDst, Region drawReg, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable surf = pDst.getDrawable().getDDXDrawable();
        IDDXDrawable surf_src = pSrc.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfBuf = surf.getBuffer();
        int[] pixel_buffer = (int[]) surfBuf.getRawStorage();
        int dest_stride = surfBuf.getStorageStride();
        /* source a1 map, 1 bit per pixel */
        ISurfaceBuffer surfBufSrc = surf_src.getBuffer();
        int[] src_as_rgba_values = (int[]) surfBufSrc.getRawStorage();
        // Bit stride per mask row: 32 bits per word times the word stride.
        int src_stride = surfBufSrc.getStorageStride() << 5; // stride in bits
        // A null region means the full destination extent is used.
        if (drawReg == null)
            drawReg = RegionFactory.getInstance().createRegion(pDst.getDrawable().getDrawableExtents());
        // Moving a negative source origin to 0 and pushing the destination origin by the same
        // distance keeps each destination pixel paired with the same mask pixel.
        if (xSrc < 0) {
            xDst -= xSrc;
            xSrc = 0;
        }
        if (ySrc < 0) {
            yDst -= ySrc;
            ySrc = 0;
        }
        Point rectOffset = PictureComposeJ2D.getSurfaceTranslation(pSrc);
        int xSrcLimit = pSrc.getDrawable().getWidth() + rectOffset.x;
        int ySrcLimit = pSrc.getDrawable().getHeight() + rectOffset.y;
        // dx and dy map destination coordinates back to the mask: point (i, j) reads mask bit (i -
        // dx, j - dy).
        int dx = xDst - xSrc;
        int dy = yDst - ySrc;

        for (Box b : drawReg) {
            int x1 = b.getX1(), y1 = b.getY1(), x2 = b.getX2(), y2 = b.getY2();
            /* Clip the box to the source area */
            if (x1 < xSrc + dx)
                x1 = xSrc + dx;
            if (y1 < ySrc + dy)
                y1 = ySrc + dy;
            if (x2 > xSrcLimit + dx)
                x2 = xSrcLimit + dx;
            if (y2 > ySrcLimit + dy)
                y2 = ySrcLimit + dy;

            // Rows run from y1 up to but not including y2, so an empty clip produces no writes.
            for (int j = y1; j < y2; j++) {
                int source_bit_start_index = (j - dy) * (src_stride) + (x1 - dx);
                int dest_bit_start_index = j * dest_stride + x1;
                for (int i = x1; i < x2; i++) {
                    // The word is bit index >> 5, and the bit within it counts from the most
                    // significant end; index 33 reads word 1, shifted right by 30.
                    int a1 = (src_as_rgba_values[source_bit_start_index >> 5] >>> (31 - (source_bit_start_index & 0x1F))) & 0x1;
                    int convolution_coeff_dst = (a1 * 0xFF);
                    convolution_coeff_dst = (convolution_coeff_dst == 0) ? Integer.MAX_VALUE : (0xFE01 / convolution_coeff_dst);
                    convolution_coeff_dst = (convolution_coeff_dst > 0xFF) ? 0 : 0xFF - convolution_coeff_dst;
                    {
                        pixel_buffer[dest_bit_start_index] = 0;
                    }
                    // Both indices advance by one pixel, keeping the mask bit and destination
                    // pixel aligned across the row.
                    source_bit_start_index++;
                    dest_bit_start_index++;
                } // for i
            } // for j
        } // for each rectangle
    }

}
