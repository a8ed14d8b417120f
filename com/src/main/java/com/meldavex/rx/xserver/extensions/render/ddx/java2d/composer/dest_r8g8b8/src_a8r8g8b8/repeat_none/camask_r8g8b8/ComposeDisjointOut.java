/*
 * Fills each pixel of the destination clip, trimmed to where the source lands, with 0 in all
 * channels. The per-channel factor comes out 0 whether or not the mask channel is zero, so the
 * result does not depend on source or destination values. The loop still reads each source and
 * mask pixel and runs the full per-channel arithmetic. Offsets, clip trimming and the row walk
 * follow the same steps as the other composers here, with the mask aligned to (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Keeps each source channel, weighted by the matching mask channel, only where that channel is 0,
 * which gives 0, and writes 0 elsewhere. The source is not repeated, and the destination holds
 * 24-bit pixels.
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * Per-channel mask as packed ints: red in bits 16..23, green in 8..15, blue in 0..7.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * A null clip becomes the destination's extents. Source, destination and mask must all be
     * int-backed for the casts, and the mask must cover the trimmed area.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source start is moved to 0 and the destination start shifted by the same
        // amount, which keeps toDestX and toDestY unchanged.
        if (srcX < 0) {
            dstX =dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY =dstY - srcY;
            srcY = 0;
        }

        // The source's far edges include its surface translation and bound the right and bottom of
        // every box.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the source's placement. An empty result skips the box.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            // Row start indices: source and destination use their storage strides, and the mask
            // uses its image width.
            for(int y = dy1; y < dy2; y++){
                int srcix = (dx1 -toDestX) + (y - toDestY) * srcStride;
                int dstix = dx1 + y * dstStride;
                int maskix = (dx1 -dstX) + (y - dstY) * maskStride;
                for(int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = mv >>> 16 & 0xFF;
                    int faDivG = mv >>> 8 & 0xFF;
                    int faDivB = mv & 0xFF;

                    // 0/faDivR is 0 for any nonzero channel, so these hold 0 or Integer.MAX_VALUE.
                    // The zero test also keeps the division from throwing.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0/faDivB;

                    // Example: mask red 0 gives MAX_VALUE, clamped to 255, then 255 * 0 / 255 = 0.
                    // Mask red 90 gives 0, and 0 * 90 / 255 = 0.
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // Factor 255 only comes with a zero mask channel, which the weighting brings to
                    // 0, so every channel returns 0.
                    int dr = ((((sv >>> 16) & 0xFF) * faR) + 127)/255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG) + 127)/255;
                    int db = (((sv & 0xFF) * faB) + 127)/255;

                    // With factors of 0 each channel is (0 + 127) / 255 = 0, and bits 24..31 are 0
                    // too.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // The indices advance together by one per column, since each row is contiguous
                    // in all three arrays.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
