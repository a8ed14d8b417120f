package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Scales each destination channel by the source alpha times the matching mask channel, in place. A
 * channel of 0 clears it and 255 keeps it.
 */
public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, // in the coordinates of dst Surface;
                        int srcX,int srcY, // in the coordinates of drawable
                        int dstX, int dstY // in the coordinates of drawable
                        ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The low mask byte weights destination red and bits 16-23 weight blue. Rows are unpadded.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The single source pixel is the source alpha, and each channel's source alpha is it times
        // that mask channel (rounded x*y/255), which the loop folds into the mask value.
        final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        for(Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin sits at dstX,dstY, so every clip box must lie inside the mask
                // area or the index goes out of bounds.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int fbDiv = 255;

                    // 255*m/255 is exact, so fb equals m. With m at most 255, the clamps keep it
                    // in range.
                    int fbR = 255*(mv&0xff)/255;
                    int fbG = 255*((mv>>>8)&0xff)/255;
                    int fbB = 255*((mv>>>16)&0xff)/255;
                    if(fbR>255) fbR=255;
                    if(fbG>255) fbG=255;
                    if(fbB>255) fbB=255;

                    // Rounded divide: 255 with mask 128 gives (32640+127)/255 = 128.
                    int dr = (((dv>>>16)&0xff)*fbR+127)/fbDiv;
                    int dg = (((dv>>>8)&0xff)*fbG+127)/fbDiv;
                    int db = ((dv&0xff)*fbB+127)/fbDiv;

                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;

                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
