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
 * j2d implementation of xr's PictOpConjointOutReverse operation for an r8g8b8 dest and a component
 * alpha b8g8r8 mask. The dest alpha is always 0xff, so per channel
 * Fb = max(1 - As/Ad, 0)
 * Fa = 0
 * and this operation uses int arithmetic as follows.
 *
 * FbDiv = 255 * As / 255
 * Fb = FbDiv > 255 ? 0 : 255 - FbDiv
 *
 * Once we have Fb, each dest channel is scaled with a fixup of 127 and a scale of 255.
 *
 * (sc * val + fixup) / scale
 *
 * for each dest channel. Only the source alpha is read.
 */
public class ComposeConjointOutReverse implements IComposer {

    /**
     * Only the mask is held. The source picture supplies just its extent and translation, which
     * still bound the written area.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be int-backed with one packed pixel per element, because it is read
        // and overwritten in place.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The mask must be backed by a DataBufferInt. Its width is the row stride and (dstX, dstY)
        // is its origin.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        if (srcX < 0) {
            // Moving dstX with srcX leaves toDestX unchanged, so each destination pixel keeps the
            // same mask pixel.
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

            // srcX + toDestX equals dstX, so the mask column never goes negative. A box outside
            // the source gets dx1 >= dx2 and draws nothing.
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
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[srcix] >>> 24;

                    // Red is the low byte and blue is bits 16-23, matching the b8g8r8 mask layout.
                    // Each is scaled by the source alpha.
                    int fbDivR = sa * (mv & 0xFF) / 255;
                    int fbDivG = sa * ((mv >>> 8) & 0xFF) / 255;
                    int fbDivB = sa * ((mv >>> 16) & 0xFF) / 255;
                    // This evaluates left to right: 65025 / 255 = 255, then 255 * m / 255 = m
                    // exactly. So the value is the source alpha times the mask byte, over 255, and
                    // never above 255.
                    int fbR = 255 * 255 / 255 * fbDivR / 255;
                    int fbG = 255 * 255 / 255 * fbDivG / 255;
                    int fbB = 255 * 255 / 255 * fbDivB / 255;

                    // Since the value is at most 255, this yields 255 minus it. For example, an
                    // opaque source with mask 55 gives Fb 200.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    int dr, dg, db;
                    // rgb dst only has a r8g8b8 in canonical. It also has an alpha, but this is always
                    // 0xff. Note the R/B bytes swap. DST is now all 255.
                    dr = (((dv >>> 16) & 0xFF) * fbR + 127 /* fixup */) / 255 /* scale unpremultiply of the 255 for each component, instead of one /65025 on all of it, */;
                    dg = (((dv >>> 8) & 0xFF) * fbG + 127 /* fixup */) / 255;
                    db = (((dv) & 0xFF) * fbB + 127 /* fixup */) / 255;

                    // The top byte of the stored pixel is zero.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);

                    ++dstix;
                    ++maskix;
                    ++srcix;
                }
            }
        }
    }
}
