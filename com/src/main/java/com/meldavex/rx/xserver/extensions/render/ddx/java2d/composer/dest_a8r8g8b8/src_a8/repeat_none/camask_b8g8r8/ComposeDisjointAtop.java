package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composes an 8-bit alpha-only source onto a 32-bit ARGB destination through a per-channel mask.
 * The source alpha times the mask sets per-channel source and destination factors; alpha uses the
 * source alpha alone.
 */
public class ComposeDisjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // TODO: Optimise me (rather than this inefficient lookup)
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are stepped by the image width, so the mask is read with no row padding.
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip, the whole drawable extents are composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin is shifted to match,
        // so pixel pairing is unchanged.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // srcX/Y is the top left in the source surface; offset it onto the destination
        final int toDestX = dstX - srcX;
        // Adding toDestX/Y maps source coordinates onto the destination.
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            /*
             * sx in box extents and on destination now. Clip it to source's bounds
             */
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

            for (int y = dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // The mask is indexed from the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    /*
                     * Disjoint atop, with the per-channel divisors taken from the component-alpha mask:
                     *
                     * fa = max(1 - (1 - Ad) / mask, 0), fb = min((1 - mask) / Ad, 1)
                     */
                    final byte sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivA = (sv & 0xFF);
                    final int faDivR = mv & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = (mv >>> 16) & 0xFF;

                    // faA is 255*(255 - Ad)/Sa, inverted. For example, Sa 255 and Ad 64 give 191,
                    // which inverts to 64. A channel with Sa 255 and mask 128 gives 255*191/128 =
                    // 380, which clamps to 0.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * ((255) - (dv >>> 24))) / faDivA;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * ((255) - (dv >>> 24))) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * ((255) - (dv >>> 24))) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * ((255) - (dv >>> 24))) / faDivB;

                    // Invert and clamp the factor
                    faA = (faA > 255) ? 0 : (255 - faA);
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);

                    final int fbDiv = dv >>> 24;
                    // The alpha factor is 255*(255 - Sa)/Ad. When destination alpha is zero, the
                    // clamp below makes it 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - (sv & 0xFF)) / fbDiv;
                    // For example, Sa 255 and mask red 200 with Ad 100 give 255*55/100 = 140.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * (mv & 0xFF))) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * ((mv >>> 8) & 0xFF))) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * ((mv >>> 16) & 0xFF))) / fbDiv;

                    // Clamp the factor
                    fbA = (fbA > 255) ? 255 : fbA;
                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // Adding 127 rounds the division by 255. The sum of both terms can pass one
                    // byte, so it is capped at 255.
                    int da = ((sv & 0xFF) * faA + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }

                    // Colour channels take only the destination term; the source contributes alpha
                    // alone.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = ((dv >>> 8) & 0xFF) * fbG + 127;
                    dg /= 255;
                    int db = (dv & 0xFF) * fbB + 127;
                    db /= 255;

                    // Every component is within 0..255 here, so the packed fields do not overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
