/*
 * Scales every destination pixel inside the clip, in place, by per-channel factors that shrink as
 * the mask grows relative to the destination alpha. compose reads the destination array and
 * stride, walks each clip box row by row, and reads the mask at an offset of dstX and dstY. Only
 * the destination and the mask feed the result.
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

public class ComposeConjointOutReverse implements IComposer {
    /**
     * Packed alpha, red, green and blue ints; the image width doubles as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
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
        // No clip means the full drawable extents.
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
                // Surface pixel (dstX, dstY) maps to mask element 0; x2 and y2 lie outside the
                // box.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; x++) {
                    int da, dr, dg, db;
                    int fbA, fbR, fbG, fbB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = dv >>> 24;
                    // The ratio is 255*mask/dstAlpha; a zero destination alpha gives MAX_VALUE, so
                    // the factor below becomes 0 and the pixel is cleared.
                    fbA = (fbDiv == 0)? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    fbR = (fbDiv == 0)? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;
                    fbG = (fbDiv == 0)? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    fbB = (fbDiv == 0)? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    // The factor is 255 minus the ratio, or 0 past 255, so a zero mask channel
                    // gives 255 and leaves that channel exactly as it was. Example: alpha 200 and
                    // mask green 100 give a ratio of 127 and a factor of 128.
                    fbA = (fbA > 255)? 0 : 255 - fbA;
                    fbR = (fbR > 255)? 0 : 255 - fbR;
                    fbG = (fbG > 255)? 0 : 255 - fbG;
                    fbB = (fbB > 255)? 0 : 255 - fbB;

                    da = ((dv >>> 24) * fbA + 0x7f) / 0xff;
                    dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
                    // Example: green 90 at factor 128 gives (11520+127)/255 = 45.
                    dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
                    db = ((dv & 0xff) * fbB + 0x7f) / 0xff;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
