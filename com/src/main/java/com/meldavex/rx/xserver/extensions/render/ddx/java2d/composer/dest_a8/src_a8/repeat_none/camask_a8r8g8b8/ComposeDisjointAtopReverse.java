/*
 * Blends an 8-bit alpha source into an 8-bit alpha destination in place using the disjoint
 * atop-reverse factors, with the source alpha scaled by the top byte of each mask pixel. compose
 * gathers the two byte buffers and the mask's int pixels, defaults a null clip to the destination
 * extents, and shifts negative source offsets onto the destination. Then, for each clip box cut to
 * the source rectangle, it rewrites each covered destination byte row by row.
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
 * ATOP_REVERSE_DISJOINT: Fa = min(1, (1 - Ab)/As), Fb = max(1 - (1 - As)/Ab, 0), where As is the
 * source alpha times the alpha of the component-alpha mask.
 * 
 */
public class ComposeDisjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask must hold packed int pixels, one per destination pixel. Only the top byte is used;
     * times the source alpha it gives As.
     */
    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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

        // getData copies the mask image; the cast needs that copy to be int-backed, and the image
        // width is the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Need to clip in case a negative number was given
        if (srcX < 0) {
            // srcX = -3 and dstX = 10 become 0 and 13, so the destination columns with no source
            // pixel are skipped.
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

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
                // The source pixel is found by subtracting toDestX/toDestY; the mask index is
                // taken from (dstX, dstY) instead.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    // Fa = min(255, 255*(255 - Ab)/As). As 200 and Ab 150 give 133. When As is 0,
                    // Fa is 255 but multiplies 0.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xff))) / faDivA;
                    faA = (faA > 255) ? 255 : faA;

                    int fbDiv = dv & 0xff;
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - faDivA)) / fbDiv;
                    // Fb = 255 - 255*(255 - As)/Ab, or 0 once that ratio passes 255 or Ab is 0. As
                    // 200 and Ab 150 give 93, so Fb = 162.
                    fbA = (fbA > 255) ? 0 : 255 - fbA;

                    // With those values da = (26600 + 24300 + 127) / 255 = 200. With As 0, Fb is 0
                    // and so is da; with Ab 0, da equals As.
                    int da = ((faDivA * faA) + ((dv & 0xff) * fbA) + 127) / 255;

                    // The clamp keeps da within 0..255 so the byte cast below does not wrap.
                    if (da > 255) {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
