/*
 * Blends one source color onto a 32-bit ARGB destination through a per-channel mask. The source
 * gets full weight times the mask, and the destination gets a factor worked out from destination
 * alpha and the inverted mask. The constructor keeps the mask image. compose resolves the
 * destination and source buffers, then visits every box of the clip region row by row. Destination
 * and mask indices advance together along each row, and each result overwrites the destination
 * pixel in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOver implements IComposer {
    /**
     * Mask read straight from its int data buffer; its width serves as the row stride, and its
     * first pixel lines up with destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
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
        // Only element 0 of the source is read, so every pixel blends with one color; its low byte
        // feeds red and bits 16-23 feed blue.
        int sv = srcRawStorage[0];

        DataBufferInt db = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = db.getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is composited.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Example: dstX 10, dstY 5, maskStride 20, row 7 and box x1 12 give mask index
                // 2*20 + 2 = 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The RENDER div macro
                    int fbDiv = dv >>> 24;
                    // A destination alpha of 0 gives Integer.MAX_VALUE instead of dividing by
                    // zero, and the clamp below turns it into 255. Example: alpha 128 and mask red
                    // 200 give 255*55/128 = 109, while mask red 0 gives 508, clamped to 255.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (0 / fbDiv));
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv));
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 8) & 0xff))) / fbDiv));
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - (mv & 0xff))) / fbDiv));

                    // Clamping must happen before the products below, since Integer.MAX_VALUE
                    // times a channel would overflow.
                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // The RENDER mul_udivX macro
                    int da = (255 * 255) + (dv >>> 24) * fbA;
                    // Adding 0x7f before dividing by 255 rounds to nearest. da starts at 65025 or
                    // more, so it always saturates to 255.
                    da = (da + 0x7f) / 255;
                    if (da > 255) // sat(da)
                        da = 255;

                    // Example: mask red 200, source red 100, destination red 50 and fbR 109 give
                    // 20000 + 5450 = 25450, and (25450+127)/255 = 100.
                    int dr = (((mv >>> 16) & 0xff) * (sv & 0xff)) + ((dv >>> 16) & 0xff) * fbR;
                    dr = (dr + 0x7f) / 255;
                    if (dr > 255) // sat(dr)
                        dr = 255;

                    int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + ((dv >>> 8) & 0xff) * fbG;
                    dg = (dg + 0x7f) / 255;
                    if (dg > 255) // sat(dg)
                        dg = 255;

                    int db2 = ((mv & 0xff) * ((sv >>> 16) & 0xff)) + (dv & 0xff) * fbB;
                    db2 = (db2 + 0x7f) / 255;
                    if (db2 > 255) // sat(db2)
                        db2 = 255;

                    // Saturation keeps each channel within one byte, so the shifted fields do not
                    // overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db2;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
