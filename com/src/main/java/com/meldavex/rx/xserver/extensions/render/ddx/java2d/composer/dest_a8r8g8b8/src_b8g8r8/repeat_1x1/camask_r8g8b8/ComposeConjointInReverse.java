/*
 * Scales each destination pixel inside the clip in place by a per-channel mask relative to its own
 * alpha Da; no source pixel is read. Each colour channel is multiplied by min(255, 255*m/Da) and
 * rounded. Alpha is multiplied by min(255, 65025/Da), which is 255 for every Da, so alpha stays
 * Da. A pixel with Da 0 keeps all its channels.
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

public class ComposeConjointInReverse implements IComposer {

    /**
     * Per-channel mask: red, green and blue factors come from bits 16-23, 8-15 and 0-7; its top
     * byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Throws ClassCastException unless the mask raster is backed by an int array.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip covers the whole drawable, built as a region from its extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1;y < dy2; y++) {
                int dstix  = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), and each row advances
                // by the mask image width.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = (dv >>> 24);
                    // Da 0 would divide by zero, so every factor takes MAX_VALUE and the clamps
                    // below make it 255.
                    int fbA = fbDiv == 0?Integer.MAX_VALUE:((255*255) / fbDiv);
                    // E.g. Da 200, mask 100: 25500/200 = 127; a zero mask channel with Da above 0
                    // gives 0 and clears that channel.
                    int fbR = fbDiv == 0?Integer.MAX_VALUE:((255*((mv >>> 16) & 0xFF)) / (fbDiv));
                    int fbG = fbDiv == 0?Integer.MAX_VALUE:((255*((mv >>> 8) & 0xFF)) / (fbDiv));
                    int fbB = fbDiv == 0?Integer.MAX_VALUE:((255*((mv) & 0xFF)) / (fbDiv));
                    if (fbA > 0xFF) {fbA = 0xFF;}
                    if (fbR > 0xFF) {fbR = 0xFF;}
                    if (fbG > 0xFF) {fbG = 0xFF;}
                    if (fbB > 0xFF) {fbB = 0xFF;}

                    int da = (((dv >>> 24)*fbA + 0x7F)/0xFF);
                    // Worked case: dstR 180 with fbR 127 gives (22860+127)/255 = 90; results never
                    // exceed 255, so no clamp follows.
                    int dr = (((dv >>> 16) & 0xFF)*fbR + 0x7F)/0xFF;
                    int dg = (((dv >>> 8) & 0xFF)*fbG + 0x7F)/0xFF;
                    int db =(((dv) & 0xFF)*fbB + 0x7F)/0xFF;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    // Both indexes step one pixel together so mask and destination columns stay
                    // aligned.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
