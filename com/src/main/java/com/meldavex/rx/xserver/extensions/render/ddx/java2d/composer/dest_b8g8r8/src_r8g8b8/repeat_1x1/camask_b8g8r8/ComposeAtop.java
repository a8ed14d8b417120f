/*
 * Blends one source colour into a 32-bit destination surface through a per-channel mask, in place.
 * compose fetches the destination, source and mask int arrays, falls back to the drawable's full
 * extents when no clip is given, and walks each clip box row by row; the destination and mask
 * indexes both step by one per pixel.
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

/**
 * Paints one source colour through a per-channel mask. Each destination channel keeps the source
 * channel scaled by the mask channel plus the old destination channel scaled by 255 minus the mask
 * channel.
 */
public class ComposeAtop implements IComposer {
    /**
     * The backing buffer must be a DataBufferInt or the cast in compose throws; mask pixels keep
     * red in the low byte and blue in bits 16 to 23.
     */
    private final BufferedImage maskImage;
    public ComposeAtop(BufferedImage maskImage) {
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
        // Only element 0 of the source storage is read, so every pixel gets the same colour; here
        // red sits in bits 16 to 23 and blue in the low byte, the reverse of the destination.
        int sv = srcRawStorage[0];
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
                // Mask pixel (x - dstX, y - dstY) pairs with destination pixel (x, y), so each
                // clip box must lie inside the mask placed at (dstX, dstY) or the index leaves the
                // row or the array.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x<dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = 255;
                    // Mask 0 leaves the destination channel unchanged and mask 255 replaces it
                    // with the source channel.
                    int fbR = 255-((fbDiv*(mv&0xff))/255);
                    int fbG = 255-((fbDiv*(mv>>>8&0xff))/255);
                    int fbB = 255-((fbDiv*(mv>>>16&0xff))/255);
                    int dr,dg,db;
                    // Example: src 100, dst 200, mask 128 gives fb 127 and (12800 + 25400 + 127) /
                    // 255 = 150. The sum stays within 255; the clamp only guards it.
                    dr = ((mv&0xff)*(sv>>>16&0xff)+((dv&0xff)*fbR)+(fbDiv/2))/fbDiv; if (dr>fbDiv) {dr = fbDiv;};
                    dg = ((mv>>>8&0xff)*(sv>>>8&0xff)+((dv>>>8&0xff)*fbG)+(fbDiv/2))/fbDiv; if (dg>fbDiv) {dg = fbDiv;};
                    db = ((mv>>>16&0xff)*(sv&0xff)+((dv>>>16&0xff)*fbB)+(fbDiv/2))/fbDiv; if (db>fbDiv) {db = fbDiv;};
                    // The top byte is written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    dstix++;maskix++;
                }
            }
        }
    }
}
