/*
 * Multiplies each covered 24-bit destination pixel, per channel, by the matching byte of a
 * component-alpha mask where a one-bit source has its bit set, and sets the pixel to black where
 * the bit is clear. compose gets the destination and source int storages and uses the whole
 * destination drawable as the clip when none is given. It moves a negative source origin into the
 * destination offset, trims each clip box to the source rectangle mapped into destination space,
 * and rewrites the pixels row by row.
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
 * In Reverse
 */
public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    /**
     * @param maskImage component-alpha mask backed by an int raster, red in the low byte
     */
    public ComposeInReverse(BufferedImage maskImage) {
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
        // A negative source origin moves into the destination offset: srcX = -3 with dstX = 5
        // becomes srcX = 0 with dstX = 8.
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
        // The int stride times 32 gives the number of bits in each source row.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping keeps x within [dstX, srcX2 + toDestX) and y within the matching range, so
            // only pixels backed by the source are changed; pixels outside are left alone.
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
                // The mask is addressed from the adjusted destination origin, one int per pixel,
                // with the image width as its stride.
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // The word is srcix >> 5, and the bit is 31 - (srcix & 31) counted from the
                    // least significant end. srcix = 37 reads bit 26 of word 1.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    final int mv = sv * maskRawStorage[maskix];

                    // dst scaled per channel by the mask
                    final int fbR = (mv & 0xff);
                    final int fbG = ((mv >>> 8) & 0xff);
                    final int fbB = ((mv >>> 16) & 0xff);

                    // Channel 200 with mask byte 128 gives (25600 + 127) / 255 = 100. A mask byte
                    // of 255 keeps the channel, and a clear source bit makes every factor 0, so
                    // the pixel becomes black.
                    final int dr = (((dv>>>16 & 0xff)*fbR + 127)/255);
                    final int dg = (((dv>>>8 & 0xff)*fbG + 127)/255);
                    final int db = (((dv & 0xff)*fbB + 127)/255);

                    // The result is repacked as 0x00RRGGBB, so the top byte is zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
