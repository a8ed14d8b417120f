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
 * j2d implementation of xr's PictOpConjointOver operation for an r8g8b8 dest, an a8r8g8b8 source
 * and a component alpha b8g8r8 mask. The dest alpha is always 0xff, so per channel
 * Fa = 1
 * Fb = max(1 - As/Ad, 0)
 * and this operation uses int arithmetic as follows.
 *
 * Fa can be taken as 1, with the source weighted by the mask channel M => M * src
 *
 * FbDiv = 255 * As / 255
 * Fb = FbDiv > 255 ? 0 : 255 - FbDiv
 *
 * Once we have Fb, the source and dest channels are scaled, summed and clamped to 255, with a
 * fixup of 127 and a scale of 255.
 *
 * (M * src + fb * dst + fixup) / scale
 *
 * for each dest channel.
 */
public class ComposeConjointOver implements IComposer {

    /**
     * The mask is addressed with (dstX, dstY) as its origin, one packed int per pixel, and its
     * width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must be int-backed with one packed pixel per element. The destination is
        // read and then overwritten at the same index.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // The mask image must be backed by a DataBufferInt, or this cast throws
        // ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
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

            // srcX + toDestX equals dstX, so the mask column stays non-negative. A box outside the
            // source ends with dx1 >= dx2 and is skipped.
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
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Red is the low byte and blue is bits 16-23 of the b8g8r8 mask. Each is scaled
                    // by the source alpha.
                    int fbDivR = (sv >>> 24) * (mv & 0xFF) / 255;
                    int fbDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255;
                    int fbDivB = (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255;
                    // 255 - Fb accelerated
                    int fbR = 255 * 255 / 255 * fbDivR / 255;
                    int fbG = 255 * 255 / 255 * fbDivG / 255;
                    int fbB = 255 * 255 / 255 * fbDivB / 255;

                    // Since a*m/255 is at most 255, Fb is 255 minus it. For example, an opaque
                    // source with mask 55 gives Fb 200.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The source term is weighted by the mask channel, and the dest term by Fb.
                    int dr, dg, db;
                    // rgb dst only has a r8g8b8 in canonical. It also has an alpha, but this is always
                    // 0xff. Note the R/B bytes swap. DST is now all 255.
                    dr = ((mv & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 127 /* fixup */) / 255 /* scale unpremultiply of the 255 for each component, instead of one /65025 on all of it, */;
                    // The sum can exceed 255 only where a source channel exceeds the source alpha.
                    // For example, an opaque source 200 with mask 55 over dest 200 gives Fb 200 and
                    // (11000 + 40000 + 127) / 255 = 200. Unclamped, the extra bit would spill into
                    // the neighbouring byte after the shift.
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127 /* fixup */) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((mv >>> 16) & 0xFF) * ((sv) & 0xFF) + ((dv) & 0xFF) * fbB + 127 /* fixup */) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Only the low 24 bits are built, so the top byte of the stored pixel is zero.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
