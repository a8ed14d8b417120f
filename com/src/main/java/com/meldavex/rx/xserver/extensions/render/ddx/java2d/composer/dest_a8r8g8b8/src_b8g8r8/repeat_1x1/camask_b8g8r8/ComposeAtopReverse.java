/*
 * Blends one repeated source colour through a per-channel mask onto an a8r8g8b8 destination
 * surface with the reverse Atop rule, in place. compose walks each box of the destination clip row
 * by row, pairing each destination pixel with the mask pixel at the same offset from (dstX, dstY).
 * Source and mask carry red in the low byte, and the destination carries it in bits 16-23. Every
 * pixel written ends fully opaque.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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
 * Atop reverse: source weighted by the mask channel and one minus Da, destination by the mask
 * channel. The source
 * colour comes from a single pixel at element 0.
 */
public class ComposeAtopReverse implements IComposer {
    /**
     * getData() hands compose a copy of the whole mask raster on each call. Width is used as the
     * row stride, and the mask's top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner          = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner              = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer          = surfaceOwner.getBuffer();
        final int[] dstRawStorage          = (int[])surfaceBuffer.getRawStorage();
        final int dstStride                = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer        = srcOwner.getBuffer();
        final int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
        // Only the low three bytes feed the blend, and they are read once for all pixels.
        final int sv                       = srcRawStorage[0];

        final int[] maskRawStorage         = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride               = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++) {
                int dstix  = y*dstStride+dx1;
                // Mask (0,0) lines up with destination (dstX, dstY), so the mask index advances in
                // step with the destination index along a row.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x=dx1; x<dx2; x++) {
                    int da;
                    int dr;
                    int dg;
                    int db;

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // 1-Da
                    final int fa = 255-(dv>>>24);
                    // 1
                    final int fbA = 255;
                    // mask component
                    final int fbR = mv       &0xff;
                    final int fbG = mv>>>8   &0xff;
                    final int fbB = mv>>>16  &0xff;

                    // (255*(255-Da) + Da*255 + 127)/255 = 255 for every Da, so alpha always
                    // becomes 255.
                    da = (255*fa+(dv>>>24  )*fbA+127)/255;
                    // Clamping keeps each channel within 8 bits before packing, so no overflow can
                    // reach the next channel.
                    if(da>255) { da=255; }
                    // For Sr=200, Mr=128, Da=64, Dr=100, the source term is 100, then (100*191 +
                    // 100*128 + 127)/255 = 125.
                    dr = ((((sv&0xff) * (mv&0xff) + 127) / 255)*fa+((dv>>>16)&0xff)*fbR+127)/255;
                    if(dr>255) { dr=255; }
                    dg = (((((sv>>>8)&0xff) * ((mv>>>8)&0xff) + 127) / 255)*fa+((dv>>>8 )&0xff)*fbG+127)/255;
                    if(dg>255) { dg=255; }
                    db = (((((sv>>>16)&0xff) * ((mv>>>16)&0xff) + 127) / 255)*fa+(dv       &0xff)*fbB+127)/255;
                    if(db>255) { db=255; }


                    // Red is repacked into bits 16-23 and blue into the low byte, matching the
                    // destination layout.
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
