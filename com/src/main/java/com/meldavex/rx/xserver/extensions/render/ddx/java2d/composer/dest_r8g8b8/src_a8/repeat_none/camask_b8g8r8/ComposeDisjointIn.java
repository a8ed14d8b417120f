/*
 * Sets to zero every destination pixel that lies in both the clip and the rectangle the source
 * covers, once that rectangle is placed at the destination offset. Neither source pixel values nor
 * mask values affect what is written: the source only bounds the area, through its width, height
 * and translation. compose defaults the clip to the destination extents, aligns the origins,
 * narrows each clip box, and then writes zeros in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeDisjointIn implements IComposer {

    /**
     * Mask image whose row length is its width; it is indexed in step with the destination.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage arg_maskImage) {
        maskImage = arg_maskImage;
    }

    @Override
    public void compose(Picture src_pict, Picture dst_pict, Region albe_clip, int xsrc, int ysrc, int xdst, int ydst) {
        // Every covered destination pixel is cleared.

        // Image buffers
        IDDXDrawable dstDrw = dst_pict.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstSrf = dstDrw.getBuffer();
        int[] dstBuffer = (int[]) dstSrf.getRawStorage();
        int dstScan = dstSrf.getStorageStride();
        // The raster must be int-backed for this cast to succeed.
        DataBufferInt dataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskBuffer = dataBuffer.getData();
        int maskScan = maskImage.getWidth();

        // A missing clip covers the whole destination drawable.
        if (albe_clip == null) {
            albe_clip = RegionFactory.getInstance().createRegion(dst_pict.getDrawable().getDrawableExtents());
        }

        // Compensate negative source positions.
        if (xsrc < 0) {
            // Both origins shift together so that the source starts at 0; e.g. xsrc -4, xdst 0
            // becomes xsrc 0, xdst 4, and the first four columns are left untouched.
            xdst -= xsrc;
            xsrc = 0;
        }
        if (ysrc < 0) {
            ydst -= ysrc;
            ysrc = 0;
        }

        // Only the source's size and translation are used, to bound the cleared area.
        Point src_trans = PictureComposeJ2D.getSurfaceTranslation(src_pict);
        int src_x2 = src_pict.getDrawable().getWidth() + src_trans.x;
        int src_y2 = src_pict.getDrawable().getHeight() + src_trans.y;
        // Destination coordinate = source coordinate + dst_off.
        int dst_off_x = xdst - xsrc;
        int dst_off_y = ydst - ysrc;

        Iterator<Box> boxes = albe_clip.iterator();
        while (boxes.hasNext()) {
            Box b = boxes.next();

            int maxx = b.getX1();
            int maxy = b.getY1();
            int minx = b.getX2();
            int miny = b.getY2();

            // Narrowing each box to the source rectangle; a box outside it yields empty loops and
            // stays untouched.
            if (maxx < xsrc + dst_off_x) {
                maxx = xsrc + dst_off_x;
            }
            if (maxy < ysrc + dst_off_y) {
                maxy = ysrc + dst_off_y;
            }
            if (minx > src_x2 + dst_off_x) {
                minx = src_x2 + dst_off_x;
            }
            if (miny > src_y2 + dst_off_y) {
                miny = src_y2 + dst_off_y;
            }

            for (int y = maxy; y < miny; y++) {
                // Destination rows are dstScan ints apart.
                int dstix = y * dstScan + maxx;
                int maskix = (y - ydst) * maskScan + (maxx - xdst);
                for (int x = maxx; x < minx; x++) {
                    int pd, pm; // destination / mask pixels

                    pm = maskBuffer[maskix];

                    // Apply the factors to the destination pixel.
                    pd = 0;

                    // Zero clears all 32 bits, so each covered pixel turns black, including its
                    // top byte.
                    dstBuffer[dstix] = pd;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
