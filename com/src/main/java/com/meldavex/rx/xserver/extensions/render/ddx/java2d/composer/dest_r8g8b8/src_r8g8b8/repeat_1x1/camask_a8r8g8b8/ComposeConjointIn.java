/*
 * Replaces each destination pixel in the clip with one source colour scaled by a per-channel mask,
 * and the destination's prior value plays no part. compose reads the source's first pixel and uses
 * the whole drawable when the clip is null. For each pixel of each box it takes the mask's red,
 * green and blue bytes as weights, then writes the packed 24-bit result into the destination's int
 * storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {
    /**
     * Int-backed mask whose pixel at (x-dstX, y-dstY) weights the destination pixel at (x, y).
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0]; // getting from source only the first pixel

        // BufferedImage.getData returns a copy of the raster, so the mask is copied once per
        // compose call and is only read.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1;y<dy2;y++) {
                int dstix = y*dstStride+dx1;
                // Offsets from (dstX, dstY) pick the mask pixel: with dstX=4, dstY=0 and a box
                // starting at (6, 3), the walk starts at mask index 3*maskStride+2.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1;x<dx2;x++,dstix++,maskix++) {
                    // Only the mask is read per pixel; the destination's old value never enters
                    // the result.
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv>>>16)&0xff);
                    int faDivG = ((mv>>>8)&0xff);
                    int faDivB = (mv&0xff);

                    // source factor: 255*255 / mask component, capped at 255
                    int faR = (faDivR == 0)? Integer.MAX_VALUE:255*255/faDivR;
                    int faG = (faDivG == 0)? Integer.MAX_VALUE:255*255/faDivG;
                    int faB = (faDivB == 0)? Integer.MAX_VALUE:255*255/faDivB;

                    // Any mask from 1 to 255 gives 65025/mask of at least 255. For example, mask
                    // 100 gives 650. So every factor ends as 255, and only the mask weighting below
                    // changes the result.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    // The factor and the mask are at most 255, so this stays within 0 to 255.
                    // Source 200 under mask 128 gives (25600+127)/255 = 100.
                    int dr = (((sv>>>16)&0xff)*faDivR*faR/255+127)/255;
                    int dg = (((sv>>>8)&0xff)*faDivG*faG/255+127)/255;
                    int db = ((sv&0xff)*faDivB*faB/255+127)/255;

                    // Bits above 23 are written as zero.
                    dstRawStorage[dstix] = (dr<<16)|(dg<<8)|(db);
                }
            }
        }
    }
}
