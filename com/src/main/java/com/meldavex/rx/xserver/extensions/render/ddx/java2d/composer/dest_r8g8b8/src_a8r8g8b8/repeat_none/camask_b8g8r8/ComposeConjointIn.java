package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * j2d implementation of Xr's PictOpConjointIn operation for an r8g8b8 dest, an a8r8g8b8 source
 * and a component alpha b8g8r8 mask. The dest alpha is always 0xff, so per channel
 * Fa = min(Ad/As, 1)
 * Fb = 0
 * and this operation uses int arithmetic as follows.
 *
 * Fa = As == 0 ? 255 : min((255 * 255) / As, 255)
 *
 * Each source channel is then scaled with a fixup of 127 and a scale of 255.
 *
 * (sc * val + fixup) / scale
 *
 * for each dest channel.
 */
public class ComposeConjointIn implements IComposer {

    /**
     * The mask is addressed with (dstX, dstY) as its origin, one packed int per pixel, and its
     * width used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must be backed by int arrays holding one packed pixel per element, or this
        // cast throws ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // The mask image must be backed by a DataBufferInt, or this cast throws
        // ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // With no clip, the whole destination drawable is a candidate, and the box loop below
        // still clamps it to the source extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        if (srcX < 0) {
            // Moving dstX by the same amount leaves toDestX unchanged. For example, srcX -3 and
            // dstX 10 become srcX 0 and dstX 13, and the offset is still 13.
            dstX -= srcX;
            // once the source x/y is negative, the width here already includes that, so we only want
            // a zero origin.
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            // once the source x/y is negative, the height here already includes that, so we only want
            // a zero origin.
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Note this extent comes _directly_ from the source drawable. It is not translated logically through the clip
        // and transform! This is the actual extent.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offset between the source x/y and the destination's x/y
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // srcX + toDestX equals dstX, so this clamp also keeps the mask column (dx1 - dstX)
            // non-negative. A box wholly outside the source ends with dx1 >= dx2, and the loops
            // skip it.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }
            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // In the b8g8r8 mask, red is the low byte and blue is bits 16-23. Each mask
                    // channel stands in for As, and the source alpha byte is never read.
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;
                    // A zero mask channel maps to MAX_VALUE, which skips the division; the clamp
                    // below then gives 255. For example, mask 128 gives 65025 / 128 = 508, which
                    // is clamped to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;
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

                    int dr, dg, db;
                    // rgb dst only has a r8g8b8 in canonical. It also has an alpha, but this is always
                    // 0xff. Note the R/B bytes swap. DST is now all 255.
                    dr = (((sv >>> 16) & 0xFF) * faR + 127 /* fixup */) / 255 /* scale unpremultiply of the 255 for each component, instead of one /65025 on all of it, */;
                    dg = (((sv >>> 8) & 0xFF) * faG + 127 /* fixup */) / 255;
                    db = (((sv) & 0xFF) * faB + 127 /* fixup */) / 255;

                    // Only the low 24 bits are built here, so the top byte of the stored pixel is
                    // zero.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
