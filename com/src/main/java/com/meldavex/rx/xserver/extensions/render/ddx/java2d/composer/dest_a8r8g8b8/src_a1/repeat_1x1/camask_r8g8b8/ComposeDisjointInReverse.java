package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Disjoint in-reverse with a per-channel r8g8b8 mask. Only the top bit of the single source pixel
 * is read, because no source colour enters the result.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Only the top bit of the single source pixel counts, so sv is 0 or 1.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0]>>>31;

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int dv, mv;

        int fbDiv, fbA, fbR, fbG, fbB, da, dr, dg, db;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to dstX and dstY, so it must cover every clip box
                // or the index runs past the array.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    // alpha
                    fbDiv = (dv>>>24);
                    // With sv 1 the quotient is 0, so fbA becomes 255 and the destination alpha is kept;
                    // with sv 0 fbA becomes 0. A
                    // zero alpha goes through MAX_VALUE to 0.
                    fbA = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*255))/fbDiv;
                    fbR = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*((mv>>>16)&0xff)))/fbDiv;
                    fbG = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*((mv>>>8)&0xff)))/fbDiv;
                    fbB = fbDiv==0 ? Integer.MAX_VALUE : (255*(255-sv*((mv)&0xff)))/fbDiv;
                    fbA = fbA > 255 ? 0 : 255-fbA;
                    // Division by a zero alpha is avoided through MAX_VALUE, which clamps to 0
                    // before any multiply.
                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;
                    da = ((dv>>>24)*fbA+127)/255;
                    // Example: sv 1, destination alpha 255 and mask red 128 give fbR 128, so red 200
                    // becomes (200*128+127)/255 = 100.
                    dr = ((((dv>>>16)&0xff)*fbR+127)/255);
                    dg = ((((dv>>>8)&0xff)*fbG+127)/255);
                    db = (((dv&0xff)*fbB+127)/255);
                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
                }
            }
        }
    }

}
