/*
 * Rescales every destination pixel inside the clip, in place, by per-channel factors built from
 * the mask pixel over the same spot and the destination alpha. compose takes the destination int
 * array and stride, walks each clip box row by row, and reads the matching mask pixel at an offset
 * of dstX and dstY. The result depends only on the destination and the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {
    /**
     * Packed ints with alpha in the top byte, then red, green and blue; the image width serves as
     * the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // With no clip, the whole drawable extents are composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            int dstix;
            int x, maskix;

            for (int y = dy1; y < dy2; y++) {
                dstix = y * dstStride + dx1;
                // The mask is offset by (dstX, dstY), so that surface pixel reads mask element 0;
                // x2 and y2 are excluded from the box.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv >>> 24;
                    // The factor is 255*mask/dstAlpha, capped at 255, and a zero destination alpha
                    // yields the cap. Example: alpha 128 and mask red 64 give 16320/128 = 127.
                    int fbA = (fbDiv == 0)? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    int fbR = (fbDiv == 0)? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;
                    int fbG = (fbDiv == 0)? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = (fbDiv == 0)? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    // Each channel is the rounded product over 255, so factor 255 keeps a channel
                    // exactly and a zero mask channel clears it. Example: red 200 at factor 127
                    // gives 25527/255 = 100.
                    int da = ((dv >>> 24) * fbA + 0x7f) / 0xff;
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
                    int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
