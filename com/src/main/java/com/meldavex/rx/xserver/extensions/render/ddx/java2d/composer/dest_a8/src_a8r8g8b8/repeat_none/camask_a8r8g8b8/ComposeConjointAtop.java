/*
 * Composes source alpha onto an 8-bit alpha-only destination with a conjoint atop rule, whose
 * factors are ratios between the destination alpha and a per-pixel mask alpha rather than
 * complements. compose pulls the source ints, the destination bytes and the mask's int data, then
 * trims each destination clip box to the translated source rectangle. It rewrites each destination
 * byte from the three alphas.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointAtop implements IComposer {

    /**
     * This mask supplies the alpha that both divides and is divided by the destination alpha; only
     * the top byte of each pixel is used.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                    int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The cast needs an int-backed raster, and rows are indexed with the image width as their
        // stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                            RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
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

        int x1, y1, x2, y2, y;
        int srcix, dstix, maskix, sv, dv, mv, faA, faDivA, fbA, fbDiv, da;

        for (Box box : dstClipOnSurface) {

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();

            if (x1 < (srcX + toDestX))
                x1 = srcX + toDestX;
            if (y1 < (srcY + toDestY))
                y1 = srcY + toDestY;
            if (x2 > (srcX2 + toDestX))
                x2 = srcX2 + toDestX;
            if (y2 > (srcY2 + toDestY))
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++) {

                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;
                // Mask column 0 lines up with destination column dstX, and mask row 0 with
                // destination row dstY.
                maskix = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++, srcix++, dstix++, maskix++) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // faA = 255 * da / ma, capped at 255; a zero mask alpha counts as unlimited,
                    // so faA becomes 255 without dividing by zero.
                    faDivA = mv >>> 24;
                    faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv & 0xff) / faDivA;
                    if (faA > 255)
                        faA = 255;

                    fbDiv = (dv & 0xff);
                    // fbA = 255 - 255 * ma / da, floored at 0, so any ratio above 255, including a
                    // zero destination alpha, yields 0; for example, ma = 50 and da = 100 give a
                    // ratio of 127, so fbA = 128.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    fbA = fbA > 255 ? 0 : 255 - fbA;

                    // Example: sa = 200, da = 100, ma = 50 gives faA = 255 and (51000 + 12800 +
                    // 127) / 255 = 250. Unlike the complement-based rules, this sum can pass 255:
                    // sa = da = 255 with ma = 0 gives 510, so the clamp takes effect.
                    da = ((sv >>> 24) * faA + (dv & 0xff) * fbA + 127) / 255;
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
