/*
 * Darkens each destination pixel in place, one channel at a time, from a component-alpha mask and
 * a 1-bit source bitmap. compose fetches the raw int arrays of the destination surface, the
 * bit-packed source and a copy of the mask's pixels. It defaults the clip to the destination
 * drawable when none is passed and shifts both origins so that the source origin is not negative.
 * It then trims each clip box to the source's reach. Inside the box, the mask follows the
 * destination index, and the source bit is located by subtracting a fixed offset from the
 * destination coordinate.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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

/**
 * Each of the three low destination bytes is multiplied by 255 minus the source bit times the
 * matching mask byte. The source picture gives the bit and limits the area touched.
 */
public class ComposeXor implements IComposer {

    /**
     * Sole field; each compose call reads the two surfaces afresh, so only this mask persists
     * between calls.
     */
    private final BufferedImage maskImage;

    public ComposeXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires int storage with one pixel per element; the stride is the row length
        // in ints.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Shifting the int stride left by 5 gives the row length in bits of the packed source; a
        // 4-int stride covers 128 pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // getData() on the BufferedImage hands back a copy of its pixels; a mask not backed by
        // ints makes the cast throw.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region dstClip = dstClipOnSurface;
        // When the clip is null, the destination drawable's full extents become the clip.
        if (dstClip == null) {
            dstClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        int newSrcX = srcX;
        int newSrcY = srcY;
        int newDstX = dstX;
        int newDstY = dstY;

        // Negative source origins are moved to 0, and the destination origin shifts by the same
        // amount; srcX -2 with dstX 0 becomes srcX 0, dstX 2.
        if (newSrcX < 0) {
            newDstX -= newSrcX;
            newSrcX = 0;
        }

        if (newSrcY < 0) {
            newDstY -= newSrcY;
            newSrcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Far edges of the source in surface coordinates, including its surface translation.
        final int x2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int y2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Subtracting this offset from a destination coordinate gives the source coordinate read
        // for it.
        final int diffX = newDstX - newSrcX;
        final int diffY = newDstY - newSrcY;

        for (Box box : dstClip) {
            int bx1 = box.getX1();
            int by1 = box.getY1();
            int bx2 = box.getX2();
            int by2 = box.getY2();

            // Keeps each box inside the area where the mapped source coordinate is valid. With
            // diffX 2, newSrcX 0 and a 16-wide untranslated source, columns run from 2 up to 18. A
            // box that misses that area gets start >= end and is skipped.
            if (bx1 < newSrcX + diffX) bx1 = newSrcX + diffX;
            if (by1 < newSrcY + diffY) by1 = newSrcY + diffY;
            if (bx2 > x2 + diffX) bx2 = x2 + diffX;
            if (by2 > y2 + diffY) by2 = y2 + diffY;

            for (int y = by1; y < by2; ++y) {
                // Destination and mask indices walk the row together, while the source index is
                // rebuilt from x.
                int dstix   = y * dstStride + bx1;
                int maskix = (y - newDstY) * maskStride + (bx1 - newDstX);  //mask has same translation as dest
                for (int x = bx1; x < bx2; ++x) {
                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    final int srcix = (y - diffY) * srcStride + (x - diffX);
                    // srcix >> 5 selects the int and 31 minus the low five bits selects the bit,
                    // so srcix 33 reads bit 30 of int 1.
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 1;

                    // The mask word's top byte plays no part.
                    final int r = mv & 0xFF;
                    final int g = (mv >>> 8) & 0xFF;
                    final int b = (mv >>> 16) & 0xFF;

                    // The factor is 255 for a clear source bit, which keeps the channel, and 255
                    // minus the mask byte for a set bit.
                    final int fbR = 255 - sv * r;
                    final int fbG = 255 - sv * g;
                    final int fbB = 255 - sv * b;

                    // The +127 rounds the divide by 255. Dst 255 with mask 1 under a set source bit
                    // gives (255*254+127)/255 = 254, and mask 255 gives 0.
                    final int ddr = (dv & 0xFF) * fbR + 0x7F;
                    final int ddg = ((dv >>> 8) & 0xFF) * fbG + 0x7F;
                    final int ddb = ((dv >>> 16) & 0xFF) * fbB + 0x7F;

                    // The largest sum is 255*255+127 = 65152, so each result lies in 0 to 255 with
                    // no clamp needed.
                    final int dr = ddr / 255, dg = ddg / 255, db = ddb / 255;

                    // Bits 24-31 of the destination word are written as zero by this repacking.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }



    }
}
