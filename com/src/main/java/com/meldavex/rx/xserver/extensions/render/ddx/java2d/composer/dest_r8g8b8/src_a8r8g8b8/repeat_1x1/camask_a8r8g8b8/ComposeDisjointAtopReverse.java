/*
 * Composites one source pixel onto an r8g8b8 destination in place, through a per-channel a8r8g8b8
 * mask held by the instance. Only the first int of the source storage is read, so every
 * destination pixel uses the same colour and alpha. For each pixel of each clip box, each colour
 * channel gets a source factor and a destination factor. The source factor is 255 where source
 * alpha times the mask byte is 0 and 0 otherwise. The destination factor is source alpha times the
 * mask byte over 255. The two weighted terms are summed with rounding and written back with a zero
 * top byte.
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

public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Read through its int data buffer with a row stride equal to its width; its pixel (0, 0) lies
     * under destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Clip boxes are half-open and in surface pixel coordinates; each box, shifted by (dstX,
     * dstY), must lie inside the mask or the mask array access fails.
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

        // With no clip, the whole extent of the destination drawable is composited.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Destination and mask indices both advance by one int per column, so each box row
                // is contiguous in both arrays; the destination stride counts ints, not bytes.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    // The numerator is 0, so a nonzero source alpha times mask byte gives 0; a
                    // zero product maps to MAX_VALUE, clamped to 255 below.
                    int faR = ((sv >>> 24) * faDivR == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivR));
                    int faG = ((sv >>> 24) * faDivG == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivG));
                    int faB = ((sv >>> 24) * faDivB == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivB));
                    // Only 0 and 255 come out of this clamp: source alpha 255 with mask byte 0
                    // gives MAX_VALUE, which becomes 255.
                    faR = (faR > 255 ? 255 : faR);
                    faG = (faG > 255 ? 255 : faG);
                    faB = (faB > 255 ? 255 : faB);
                    int fbDiv = 255;
                    // This is exactly 255 - sa * m / 255, and the flip below turns it back into
                    // sa * m / 255; e.g. an opaque source and m = 200 give 55, then 200.
                    int fbR = (255 * (255 - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255)) / 255;
                    int fbG = (255 * (255 - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255)) / 255;
                    int fbB = (255 * (255 - (sv >>> 24) * (mv & 0xff) / 255)) / 255;
                    // A zero mask byte makes fb 255 here and 0 after the flip, while the scaled
                    // source term is also 0, so that channel is written as 0 whatever the
                    // destination held.
                    fbR = (fbR > 255 ? 0 : 255 - fbR);
                    fbG = (fbG > 255 ? 0 : 255 - fbG);
                    fbB = (fbB > 255 ? 0 : 255 - fbB);

                    // Adding 127 before dividing by 255 rounds to nearest: destination 200 with
                    // mask 128 under an opaque source gives (25600 + 127) / 255 = 100.
                    int dr = ((((sv >>> 16) & 0xff) * faDivR + 127) / 255 * faR + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    // fa is 255 only where the alpha-mask product is 0, which makes fb 0, so one
                    // term carries each channel: source 255 under mask 255 with alpha 0 gives (255
                    // * 255 + 127) / 255 = 255.
                    dr = (dr > 255 ? 255 : dr);

                    int dg = ((((sv >>> 8) & 0xff) * faDivG + 127) / 255 * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    dg = (dg > 255 ? 255 : dg);

                    int db = (((sv & 0xff) * faDivB + 127) / 255 * faB + (dv & 0xff) * fbB + 127) / 255;
                    db = (db > 255 ? 255 : db);

                    // The top byte is left 0, so any alpha the destination word held is cleared.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
