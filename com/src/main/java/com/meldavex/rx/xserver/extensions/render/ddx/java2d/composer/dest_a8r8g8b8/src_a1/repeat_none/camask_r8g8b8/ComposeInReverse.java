/*
 * Composites onto a 32-bit ARGB destination in place, keeping destination channels only where a
 * 1-bit source is set. compose clips each box of the destination clip to the source rectangle
 * mapped into destination space. It then walks each row with a bit index into the source and int
 * indices into the destination and the mask. A source bit of 0 zeroes all four channels, because
 * every factor is 0 and 127/255 rounds down. A source bit of 1 keeps alpha and scales colour by
 * the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Scales each destination pixel by the source bit times the mask, channel by channel. The source
 * size and position also bound the area.
 */
public class ComposeInReverse implements IComposer {

    /**
     * Must be backed by a DataBufferInt, because compose casts its buffer, and its width is the
     * row stride used for mask indexing.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Rewrites the destination buffer in place. The source is read from srcX/srcY and the mask
     * from dstX/dstY.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX,
            int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source holds one bit per pixel, so the stride is counted in bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip covers the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0 and the destination origin shifts by the same amount,
        // so srcY -2 with dstY 7 becomes 0 and 9.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adds to a source coordinate to give the destination coordinate.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limits the box to the source extent mapped by toDestX/toDestY. A box that misses the
            // source ends with dx1 >= dx2, so its loops do nothing.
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

            for (int y = dy1; y < dy2; y++) {
                // srcix counts bits, dstix and maskix count ints, and all three step once per
                // pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Reads bits most significant first: index 37 is word 1, shifted right by 26.
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Fb = source bit times mask per channel; the destination is scaled by it

                    int fbA = sv * 255;
                    // With sv 1, red 200 under mask red 64 gives (12800+127)/255 = 50.
                    int fbR = sv * ((mv >>> 16) & 0xff);
                    int fbG = sv * ((mv >>> 8) & 0xff);
                    int fbB = sv * (mv & 0xff);

                    // With sv 1 the alpha factor of 255 leaves alpha unchanged; for example, a=200 gives
                    // (51000+127)/255 = 200. With sv 0 it is 0.
                    int da = ((dv >>> 24) * fbA + 127) / 255;
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((dv & 0xff) * fbB + 127) / 255;

                    // Each field is at most 255, so the shifts do not overlap.
                    dstRawStorage[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
