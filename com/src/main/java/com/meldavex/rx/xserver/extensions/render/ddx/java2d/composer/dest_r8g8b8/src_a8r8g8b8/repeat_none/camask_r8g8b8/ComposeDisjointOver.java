/*
 * Blends the source over each destination pixel per channel. The mask-weighted source channel is
 * added to the destination channel, scaled by 255 minus source alpha times mask channel, over 255,
 * and clamped to 255. This covers the destination clip trimmed to where the source lands. Source,
 * destination and mask are read as packed ints, with the mask aligned to (dstX, dstY). Each result
 * overwrites the destination with 0 in bits 24..31.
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
 * Adds each source channel, scaled by the mask channel, to the destination channel scaled by the
 * inverse of the source alpha times the mask channel, saturating at 255. The source is not
 * repeated, and the destination holds 24-bit pixels.
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Packed-int mask: red in bits 16..23, green in 8..15, blue in 0..7.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * A null clip stands for the destination's extents. All three buffers must be int-backed for
     * the casts, and the mask must cover the trimmed area, as its indices are not limited to its
     * size.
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

        // A negative source start moves to 0 and the destination start moves by the same amount,
        // keeping toDestX and toDestY fixed.
        if (srcX < 0) {
            dstX =dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY =dstY - srcY;
            srcY = 0;
        }

        // The source's far edges include its surface translation and limit the right and bottom of
        // each box.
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

            // Trims the box to the source's placement. A box left empty or inverted runs no rows.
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

            // Row starts: source and destination use their storage strides, the mask its width,
            // and the mask origin is (dstX, dstY).
            for(int y = dy1; y < dy2; y++){
                int srcix = (dx1 -toDestX) + (y - toDestY) * srcStride;
                int dstix = dx1 + y * dstStride;
                int maskix = (dx1 -dstX) + (y - dstY) * maskStride;
                for(int x = dx1; x < dx2; x++) {
                    // Both source and destination are read, since the result mixes them.
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Where a mask channel is 0 the factor is 255 and the source term vanishes, so
                    // that channel keeps d: (d*255 + 127) / 255 = d.
                    int fbDiv = 255;
                    // Exactly 255 minus the source alpha times the mask channel, over 255, in the
                    // range 0..255.
                    int fbR = (255 * (255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255)/255);
                    int fbG = (255 * (255 - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255)/255);
                    int fbB = (255 * (255 - (sv >>> 24) * (mv & 0xFF) / 255) /255);

                    // The factor is at most 255 because the subtracted product is never negative.
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // The source term is weighted by the mask, and the sum exceeds 255 only where a
                    // source channel exceeds the source alpha. Example: an opaque source 100, dest
                    // 200, mask 128 give (12800 + 25400 + 127) / 255 = 150.
                    int dr = ((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    // The sum before dividing is at most 255*255*2 + 127 = 130177, well within int
                    // range.
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((mv & 0xFF) * (sv & 0xFF)) + ((dv & 0xFF) * fbB) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Bits 24..31 of the written word are 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // The indices advance together by one per column over contiguous rows.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
