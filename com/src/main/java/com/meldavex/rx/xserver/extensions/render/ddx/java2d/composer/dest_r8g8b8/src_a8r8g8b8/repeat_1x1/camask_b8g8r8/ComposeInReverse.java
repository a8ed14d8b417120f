/*
 * Composites a single-pixel source through a per-channel mask onto an alpha-less RGB destination,
 * keeping the part of each destination channel that is covered by the source alpha times the mask.
 * compose reads the source alpha once, then walks each destination clip box row by row. It
 * advances the destination and mask indices together, so mask pixel (0,0) sits at destination
 * (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Scales each destination channel by the source alpha times the matching mask channel. Only the
 * source alpha is read.
 */
public class ComposeInReverse implements IComposer {

    /**
     * Mask pixels must be ints in a DataBufferInt, because compose casts the buffer to that type.
     * Their red factor sits in bits 0-7.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The 1x1 source pixel supplies the alpha that scales each mask component.
        int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        // With no clip, the whole drawable extent is used, so the mask must then span the drawable
        // from (dstX, dstY) onward.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        Iterator<Box> dstClipIter = dstClipOnSurface.iterator();

        while (dstClipIter.hasNext()) {
            Box box = dstClipIter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = 0 + (y * dstStride) + dx1;
                // The mask index is offset by the destination origin. For example, dstX=10,
                // dstY=4, mask stride 32, y=6 and dx1=12 give (2 * 32) + 2 = 66.
                int maskix = 0 + ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];


                    // The source alpha times the mask channel is the destination factor, with red
                    // taken from bits 0-7 and blue from bits 16-23.
                    int fbR = srcA * (0xFF & (mv)) / 255;
                    int fbG = srcA * (0xFF & (mv >>> 8)) / 255;
                    int fbB = srcA * (0xFF & (mv >>> 16)) / 255;

                    // The + 127 rounds the divide by 255 to nearest. An opaque source with mask
                    // 128 gives fb 128, so d=200 becomes (25600 + 127) / 255 = 100, and a zero
                    // mask channel clears the channel to 0.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = ((dv & 0xFF) * fbB + 127) / 255;

                    // Only the RGB bytes are stored, and the top byte stays 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
