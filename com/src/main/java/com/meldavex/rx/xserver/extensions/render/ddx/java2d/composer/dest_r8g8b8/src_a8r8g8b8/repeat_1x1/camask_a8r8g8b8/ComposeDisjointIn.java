/*
 * Overwrites every clipped pixel of an r8g8b8 destination with one source colour, scaled per
 * channel by an a8r8g8b8 mask held by the instance. The destination is never read. Each channel is
 * the source channel times its mask byte over 255, rounded, or 0 where the source alpha or that
 * mask byte is 0. The source is read only at its first pixel, and the mask's pixel (0, 0) sits
 * under destination (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {
    /**
     * Read through its int data buffer with a row stride equal to its width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each clip box, shifted by (dstX, dstY), must fall inside the mask or the mask array access
     * fails; boxes are half-open in surface coordinates.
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
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the full extent of the destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Both indices advance one int per column; the destination stride counts ints.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int mv = maskRawStorage[maskix];
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    // A zero source alpha times mask byte yields MAX_VALUE and then factor 0; any
                    // nonzero product yields 0 and then factor 255, so only zero versus nonzero
                    // matters.
                    int faR = ((sv >>> 24) * faDivR == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivR));
                    int faG = ((sv >>> 24) * faDivG == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivG));
                    int faB = ((sv >>> 24) * faDivB == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivB));
                    faR = (faR > 255 ? 0 : 255 - faR);
                    faG = (faG > 255 ? 0 : 255 - faG);
                    faB = (faB > 255 ? 0 : 255 - faB);

                    // Each channel becomes the source channel scaled by its mask byte, or 0: source
                    // 100 under mask 255 gives (100 * 255 + 127) / 255 = 100.
                    int dr = ((((sv >>> 16) & 0xff) * faDivR + 127) / 255 * faR + 127) / 255;
                    int dg = ((((sv >>> 8) & 0xff) * faDivG + 127) / 255 * faG + 127) / 255;
                    int db = (((sv & 0xff) * faDivB + 127) / 255 * faB + 127) / 255;

                    // The stored word has a zero top byte. A transparent source writes black: faR
                    // 0 turns any channel into (x * 0 + 127) / 255 = 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
