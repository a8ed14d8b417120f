/*
 * Scales each channel of an r8g8b8 destination by its own mask value after that value is
 * multiplied by the alpha of a one-byte-per-pixel source. Mask 255 with full alpha therefore
 * leaves a channel as it is, and mask 0 or alpha 0 blacks it out. compose defaults the clip to the
 * destination extents, aligns the origins, narrows each clip box to the rectangle the source
 * covers, and rewrites the covered destination ints in place. Besides its alpha, the source
 * supplies only its size and translation.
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

/**
 * Per-channel mask composer for an r8g8b8 destination where each channel is scaled by the source
 * alpha times its mask value; source pixels are read only for their alpha.
 */
public class ComposeDisjointAtopReverse implements IComposer {

    /**
     * Per-channel mask, one int per pixel, rows as long as the image is wide, anchored at
     * destination (xdst, ydst).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage arg_maskImage) {
        maskImage = arg_maskImage;
    }

    @Override
    public void compose(Picture src_pict, Picture dst_pict, Region albe_clip, int xsrc, int ysrc, int xdst, int ydst) {
        // The destination has no alpha, so only the per-channel mask values,
        // times the source alpha, enter the composition factors.

        // Image buffers
        IDDXDrawable dstDrw = dst_pict.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstSrf = dstDrw.getBuffer();
        int[] dstBuffer = (int[]) dstSrf.getRawStorage();
        int dstScan = dstSrf.getStorageStride();
        // The raster's buffer must be a DataBufferInt for this cast and the direct array indexing
        // that follows.
        DataBufferInt dataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskBuffer = dataBuffer.getData();
        int maskScan = maskImage.getWidth();

        // Without a clip, the full destination drawable is the area composed.
        if (albe_clip == null) {
            albe_clip = RegionFactory.getInstance().createRegion(dst_pict.getDrawable().getDrawableExtents());
        }

        // Compensate negative source positions.
        if (xsrc < 0) {
            // Negative source origins are moved onto the destination so that source indexing
            // starts at 0; e.g. xsrc -2, xdst 6 becomes xsrc 0, xdst 8.
            xdst -= xsrc;
            xsrc = 0;
        }
        if (ysrc < 0) {
            ydst -= ysrc;
            ysrc = 0;
        }

        Point src_trans = PictureComposeJ2D.getSurfaceTranslation(src_pict);
        // Exclusive right and bottom source limits, which include the surface translation.
        int src_x2 = src_pict.getDrawable().getWidth() + src_trans.x;
        int src_y2 = src_pict.getDrawable().getHeight() + src_trans.y;
        // Adding the offset to a source coordinate gives the destination coordinate; subtracting
        // it reads the source.
        int dst_off_x = xdst - xsrc;
        int dst_off_y = ydst - ysrc;

        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = src_pict.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // Each clip box is handled on its own.
        Iterator<Box> boxes = albe_clip.iterator();
        while (boxes.hasNext()) {
            Box b = boxes.next();

            int maxx = b.getX1();
            int maxy = b.getY1();
            int minx = b.getX2();
            int miny = b.getY2();

            // Raising the left/top start and lowering the right/bottom end to the source rectangle
            // keeps every source read inside it; a box outside the source gives empty loops.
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
                // Destination index starts at the row's first covered pixel and moves one int per
                // column.
                int dstix = y * dstScan + maxx;
                // The mask offset is relative to (xdst, ydst), so the mask has to span the whole
                // narrowed box.
                int maskix = (y - ydst) * maskScan + (maxx - xdst);
                for (int x = maxx; x < minx; x++) {

                    int dsrz, dsgz, dsbz;
                    int dgrz, dggz, dgbz;
                    int pd, pm; // destination / mask pixels

                    pd = dstBuffer[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - dst_off_y) * srcStride + (x - dst_off_x)] & 0xff;
                    pm = maskBuffer[maskix];
                    // Mask channels become round(sa * m / 255); e.g. sa 128 with m 255 gives 32767
                    // / 255 = 128.
                    pm = (sa * (pm >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (pm >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (pm & 0xff) + 127) / 255;
                    // Compute the division of masks, and prepare source factor.
                    dsrz = pm & 0xff;
                    dsrz = dsrz > 0 ? 0 / dsrz : Integer.MAX_VALUE;
                    dsrz = dsrz > 255 ? 255 : dsrz;
                    dsgz = (pm >>> 8) & 0xff;
                    dsgz = dsgz > 0 ? 0 / dsgz : Integer.MAX_VALUE;
                    dsgz = dsgz > 255 ? 255 : dsgz;
                    dsbz = (pm >>> 16) & 0xff;
                    dsbz = dsbz > 0 ? 0 / dsbz : Integer.MAX_VALUE;
                    dsbz = dsbz > 255 ? 255 : dsbz;

                    // Dest Factor
                    dgrz = 255 * (255 - (pm & 0xff)) / 255;
                    // 255 * (255 - m) / 255 equals 255 - m, and subtracting that from 255 gives
                    // back m, so each factor is the scaled mask value itself. The low mask byte
                    // pairs with the destination's high byte.
                    dgrz = dgrz > 255 ? 0 : 255 - dgrz;
                    dggz = 255 * (255 - ((pm >>> 8) & 0xff)) / 255;
                    dggz = dggz > 255 ? 0 : 255 - dggz;
                    dgbz = 255 * (255 - ((pm >>> 16) & 0xff)) / 255;
                    dgbz = dgbz > 255 ? 0 : 255 - dgbz;

                    // Apply the factors to the destination pixel.
                    pd = ((((pd >>> 16) & 0xff) * dgrz + 127) / 255 << 16)
                            | ((((pd >>> 8) & 0xff) * dggz + 127) / 255 << 8)
                            | (((pd & 0xff) * dgbz + 127) / 255);

                    // Each channel is round(c * m / 255); e.g. c 200 under m 128 gives 25727 / 255
                    // = 100. The top byte is written as zero.
                    dstBuffer[dstix] = pd;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
