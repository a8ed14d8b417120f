/*
 * Composes a source picture onto a destination surface through a per-channel mask, overwriting
 * each destination pixel in the covered area. The masked source colour is weighted by the part of
 * each mask channel that the old destination alpha does not cover. compose takes the destination
 * and source int arrays from their surface buffers, uses the destination drawable's whole extent
 * when the clip is null, moves a negative source origin onto the destination and clips each clip
 * box to the source extents. Rows are walked with running destination, source and mask indices,
 * and only the alpha byte of the old destination pixel is read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Conjoint OUT with a component-alpha mask. Each destination pixel inside both the clip and the
 * source extents becomes the source color scaled per channel by the mask and by 1 - min(α_b / mask channel, 1).
 * Source alpha bits are never read.
 */
public class ComposeConjointOut implements IComposer {
    /**
     * Mask pixels hold red in the low byte, green next and blue in bits 16 to 23; mask (0,0) lines
     * up with destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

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

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin is shifted to match:
        // srcX -3 with dstX 10 becomes srcX 0 and dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // These are the exclusive right and bottom source edges: drawable size plus the source
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Narrowing each box to the window the source covers keeps dx1 >= dstX and dy1 >=
            // dstY, so mask indices stay non-negative. A box outside that window leaves an empty
            // range and draws nothing.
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
                int srcix = (((y - toDestY) * srcStride) + (dx1 - toDestX));
                int dstix = ((y * dstStride) + dx1);
                int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    // Fa = 1 - min(α_b / α_a, 1) per channel, α_a taken from the mask component
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // With a divisor of 255, faA before the complement equals the destination
                    // alpha.
                    int faDivA = 255;
                    int faDivR = (mv) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;

                    int faA = ((255 * (dv >>> 24)) / faDivA);
                    // A zero mask channel skips the division by taking Integer.MAX_VALUE, which
                    // the complement below turns into a factor of 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faDivB);

                    // Clamp and complement happen in one step: a ratio above 255 gives 0,
                    // otherwise the result is 255 minus the ratio, so a ratio of exactly 255 also
                    // ends at 0. The written alpha is therefore 255 minus the destination alpha,
                    // so 64 becomes 191. A destination alpha of 0 gives factors of 255, which
                    // leaves only the masked source.
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    
                    int da = faA;
                    // Example: α_b 128 and mask red 200 give 163, so faR is 92 and source red 100,
                    // masked to 78, becomes (78*92+127)/255 = 28.
                    int dr = ((((((sv >>> 16) & 0xFF) * ((mv) & 0xFF) + 0x7F) / 0xFF) * faR) + 0x7F) / 0xFF;
                    int dg = ((((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 0x7F) / 0xFF) * faG) + 0x7F) / 0xFF;
                    int db = (((((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 0x7F) / 0xFF) * faB) + 0x7F) / 0xFF;
                    // All channels lie in 0 to 255, so they pack without masking, and the old
                    // destination colour bytes are discarded.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
