/*
 * Scales each covered 24-bit destination pixel, per channel, by 255 minus the matching mask byte
 * wherever a one-bit source has its bit set, and keeps the colour where the bit is clear. compose
 * gets the destination and source int storages and takes the whole destination drawable as the
 * clip when none is given. It folds a negative source origin into the destination offset and trims
 * each clip box to the source rectangle in destination space. Per pixel it derives source factors
 * from the mask bytes, then the destination factors that set the stored result.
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
 * Disjoint Xor
 */
public class ComposeDisjointXor implements IComposer {
    private final BufferedImage maskImage;

    /**
     *
     * @param maskImage component-alpha mask backed by an int raster, red in the low byte
     */
    public ComposeDisjointXor(BufferedImage maskImage) {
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
        // Shifting a negative source origin onto the destination: srcX = -4 with dstX = 0 becomes
        // srcX = 0 with dstX = 4.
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
        // The source stride is converted from ints to bits, so that srcix below indexes single
        // bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is limited to where the source lies in destination space: x from dstX to
            // srcX2 + toDestX, and y likewise. A box that ends up empty runs no rows.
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
                // The mask origin is the adjusted (dstX, dstY), and maskix moves one int per
                // destination pixel.
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // srcix >> 5 selects the int, and 31 - (srcix & 31) selects the bit counted
                    // from the most significant end. srcix = 33 reads bit 30 of word 1.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    final int mv = sv * maskRawStorage[maskix];

                    // source factor per channel; the source contributes nothing to the result
                    final int faDivR = (mv & 0xff);
                    final int faDivG = ((mv >>> 8) & 0xff);
                    final int faDivB = ((mv >>> 16) & 0xff);

                    // A zero channel takes Integer.MAX_VALUE, which avoids dividing by zero, and
                    // the clamp below brings it to 255. Any nonzero channel gives 0 / n = 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0/faDivB;
                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;

                    // dst scaled per channel by the inverse of the mask
                    final int fbDiv = 255;
                    // Each factor reduces to 255 minus the mask byte. Mask byte 64 yields 191, and
                    // a clear source bit yields 255 for every channel.
                    int fbR = fbDiv*(fbDiv - (mv & 0xff)) / fbDiv;
                    int fbG = fbDiv*(fbDiv - ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv*(fbDiv - ((mv >>> 16) & 0xff)) / fbDiv;
                    if (fbR > 0xff) fbR = 0xff;
                    if (fbG > 0xff) fbG = 0xff;
                    if (fbB > 0xff) fbB = 0xff;
                    // Rounded scaling: channel 200 with factor 191 gives (38200 + 127) / 255 =
                    // 150, and factor 255 leaves any channel as it was.
                    final int dr = (((dv>>>16 & 0xff)*fbR + 127)/255);
                    final int dg = (((dv>>>8 & 0xff)*fbG + 127)/255);
                    final int db = (((dv & 0xff)*fbB + 127)/255);

                    // Only the colour bytes are packed, so the stored pixel's top byte is zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
