/*
 * Scales each color channel of a 32-bit ARGB destination by the matching mask channel and leaves
 * alpha as it was. The source picture is never read. The constructor keeps the mask. compose walks
 * each box of the clip region row by row, moving destination and mask indices together and writing
 * each result in place.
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

public class ComposeInReverse implements IComposer {
    /**
     * Mask read from its int data buffer, with its width as the row stride; its first pixel aligns
     * with destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        DataBufferInt db = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = db.getData();
        int maskStride = maskImage.getWidth();

        // A null clip falls back to the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Example: dstX 10, dstY 5, stride 20, row 7 and box x1 12 give mask index 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Destination factors taken from the component-alpha mask
                    int fbA = 255;
                    int fbR = (mv >>> 16) & 0xff;
                    int fbG = (mv >>> 8) & 0xff;
                    int fbB = mv & 0xff;

                    // The RENDER mul_udivX macro
                    int da = (dv >>> 24) * fbA;
                    da = (da + 0x7f) / 255;

                    int dr = ((dv >>> 16) & 0xff) * fbR;
                    // Example: destination red 200 and mask red 128 give (25600+127)/255 = 100. A
                    // mask of 0 clears the channel and a mask of 255 keeps it.
                    dr = (dr + 0x7f) / 255;

                    int dg = ((dv >>> 8) & 0xff) * fbG;
                    dg = (dg + 0x7f) / 255;

                    int db2 = (dv & 0xff) * fbB;
                    db2 = (db2 + 0x7f) / 255;

                    // No saturation is needed, since the largest product gives (65025+127)/255 =
                    // 255.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db2;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
