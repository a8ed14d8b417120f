/*
 * Scales each covered 24-bit destination pixel, per channel, by 255 minus the matching byte of a
 * component-alpha mask, but only where a one-bit source picture has its bit set; where the bit is
 * clear the colour is kept. compose gets the destination and source int storages and uses the
 * whole destination drawable as the clip when none is given. It folds a negative source origin
 * into the destination offset, trims each clip box to the source rectangle mapped into destination
 * space, and then rewrites the pixels row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Disjoint Out Reverse
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    /**
     *
     * @param maskImage component-alpha mask backed by an int raster, red in the low byte
     */
    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        if (srcX < 0) { // ensure positive coordinates
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) { // ensure positive coordinates
            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The storage stride is counted in ints, so shifting it left by 5 turns it into bits per
        // row.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping keeps the box within [dstX, srcX2 + toDestX) horizontally and the matching
            // range vertically, so every source bit read lies inside the source extent; an emptied
            // box runs no rows.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }
            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // The mask shares the destination origin, so its column starts at dx1 - dstX and
                // advances in step with dstix.
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // srcix >> 5 picks the word, and 31 - (srcix & 31) picks the bit counted from
                    // the top. For example, srcix = 37 reads word 1 at bit 26 from the least
                    // significant end, giving 0 or 1.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    final int mv = sv * maskRawStorage[maskix];

                    // dst scaled per channel by the inverse of the mask
                    final int fbDiv = 255;
                    // Each factor works out to 255 minus the mask byte. Mask byte 64 gives 191,
                    // and a clear source bit zeroes mv and gives 255. The mask's low byte pairs
                    // with the destination's red channel, which sits in bits 16 to 23.
                    int fbR = fbDiv*(fbDiv - (mv & 0xff)) / fbDiv;
                    int fbG = fbDiv*(fbDiv - ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv*(fbDiv - ((mv >>> 16) & 0xff)) / fbDiv;
                    if (fbR > 0xff) fbR = 0xff;
                    if (fbG > 0xff) fbG = 0xff;
                    if (fbB > 0xff) fbB = 0xff;
                    // Rounded scaling by factor/255. Channel 200 with factor 191 gives (38200 +
                    // 127) / 255 = 150, and a factor of 255 returns the channel unchanged.
                    final int dr = (((dv>>>16 & 0xff)*fbR + 127)/255);
                    final int dg = (((dv>>>8 & 0xff)*fbG + 127)/255);
                    final int db = (((dv & 0xff)*fbB + 127)/255);

                    // Only the three colour bytes are stored, so the top byte of the written pixel
                    // is zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
