/*
 * Blends an 8-bit alpha source into an 8-bit alpha destination in place using the conjoint
 * over-reverse factors, with the source alpha weighted by the top byte of a mask pixel. compose
 * defaults a null clip to the destination extents and moves negative source offsets onto the
 * destination. It cuts each clip box to the source rectangle mapped by toDestX/toDestY, and
 * rewrites each covered destination byte from its own value, the source byte and the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * 
 * OVER_REVERSE_CONJOINT: Fa = max(1 - Ab/As, 0), Fb = 1, where As is the source alpha times the
 * alpha of the component-alpha mask.
 * 
 */
public class ComposeConjointOverReverse implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask is packed int pixels, one per destination pixel. Only the top byte, read with >>>
     * 24, is used; times the source alpha it gives As.
     */
    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // Without a clip the whole drawable is the clip, so every destination pixel the source
            // reaches is written.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Need to clip in case a negative number was given
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source right and bottom limits include the surface translation; the boxes below are
        // cut against them in destination space.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Intersect with equivalent source bounds.
            if (dx1 < (srcX + toDestX)) {
                dx1 = (srcX + toDestX);
            }

            if (dy1 < (srcY + toDestY)) {
                dy1 = (srcY + toDestY);
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = (srcX2 + toDestX);
            }

            if (dy2 > (srcY2 + toDestY)) {
                dy2 = (srcY2 + toDestY);
            }

            for (int y = dy1; y < dy2; y++) {
                // Subtracting toDestX/toDestY maps the destination pixel back to its source pixel;
                // the stride steps whole rows.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // faDivA is As, rounded to nearest: source 200 with mask alpha 128 gives 100.
                    // When As is 0, Fa becomes 0 and the destination stays as it was.
                    int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDivA;
                    // Fa = 255 - 255*Ab/As, or 0 once the ratio passes 255. As 100 and Ab 50 give
                    // 127, so Fa = 128.
                    faA = (faA > 255) ? 0 : 255 - faA;

                    // Fb = 1, so Ab counts at full weight. As 100, Fa 128 and Ab 50 give (12800 +
                    // 12750 + 127) / 255 = 100.
                    int da = ((faDivA * faA) + (255 * (dv & 0xff)) + 127) / 255;

                    if (da > 255) {
                        da = 255;
                    }

                    // The clamp keeps da within 0..255 before the byte cast.
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
