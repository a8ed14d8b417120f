/*
 * Scales each channel of a 32-bit destination surface in place by the matching channel of a mask,
 * without reading any source pixel. compose gathers the destination and mask int arrays, uses the
 * drawable's extents when no clip is given, and walks each clip box row by row with the mask index
 * offset by (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
        // The mask image must be backed by a DataBufferInt, or the cast throws; its red sits in
        // the low byte and blue in bits 16 to 23, as in the destination.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1,dy1,dx2,dy2;
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            for (int y=dy1; y<dy2; y++) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x<dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = 255;
                    // fb works out to the mask channel itself, between 0 and 255.
                    int fbR = fbDiv*(mv&0xff)/255;
                    int fbG = fbDiv*(mv>>>8&0xff)/255;
                    int fbB = fbDiv*(mv>>>16&0xff)/255;
                    if (fbR>255) {
                        fbR = 255;
                    }
                    if (fbG>255) {
                        fbG = 255;
                    }
                    if (fbB>255) {
                        fbB = 255;
                    }
                    int dr,dg,db;
                    // Adding 127 rounds to nearest: destination 255 under mask 64 gives (16320 +
                    // 127) / 255 = 64, mask 255 keeps the channel and mask 0 clears it.
                    dr = ((dv&0xff)*fbR+127)/255;
                    dg = ((dv>>>8&0xff)*fbG+127)/255;
                    db = ((dv>>>16&0xff)*fbB+127)/255;
                    // The top byte is written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;


                    dstix++;maskix++;
                }
            }
        }
    }
}
