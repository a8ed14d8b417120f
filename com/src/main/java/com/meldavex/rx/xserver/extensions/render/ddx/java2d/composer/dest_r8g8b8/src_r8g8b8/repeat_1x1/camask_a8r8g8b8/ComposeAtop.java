/*
 * Blends one source colour into a 24-bit destination through a mask image, writing the results
 * straight into the destination surface's int storage. The constructor fixes the mask. compose
 * reads the source's first pixel once, then walks every box of the clip row by row; when the clip
 * is null it walks the whole drawable instead. Each destination pixel is mixed with that colour,
 * and the red, green and blue bytes of the matching mask pixel act as three separate weights.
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

/**
 * Paints one solid colour, the source's first pixel, into each destination pixel in the clip. Per
 * channel the result is (src*mask + dst*(255-mask))/255, clamped to 255.
 */
public class ComposeAtop implements IComposer {
    /**
     * Mask whose pixel at (x-dstX, y-dstY) weights the destination pixel at (x, y); its top byte
     * is never read, only its three colour bytes.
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
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0]; // getting from source only the first pixel

        // BufferedImage.getData copies the mask raster on each call, and the DataBufferInt cast
        // needs an int-backed image; the mask's row stride is taken to be its width.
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
                // The mask origin sits at (dstX, dstY): with dstX=10, dstY=5 and a box starting at
                // (12, 7), the walk starts at mask index 2*maskStride+2, so each clip box must
                // fall inside the mask's rectangle.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1;x<dx2;x++,dstix++,maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // destination factor is the inverse of the mask component
                    int fbR = 255-((mv>>>16)&0xff);
                    int fbG = 255-((mv>>>8)&0xff);
                    int fbB = 255-(mv&0xff);

                    // With source 200, destination 100 and mask 0: (0+25500+127)/255 = 100, as
                    // the source is weighted by the mask.
                    int dr = (((mv>>>16)&0xff)*((sv>>>16)&0xff) + ((dv>>>16)&0xff)*fbR + 127)/255;
                    if (dr>255) dr = 255;

                    int dg = (((mv>>>8)&0xff)*((sv>>>8)&0xff) + ((dv>>>8)&0xff)*fbG + 127)/255;
                    if (dg>255) dg = 255;

                    int db = ((mv&0xff)*(sv&0xff) + (dv&0xff)*fbB + 127)/255;
                    if (db>255) db = 255;

                    // Only bits 0 to 23 are written, so any high byte the destination pixel held
                    // is cleared.
                    dstRawStorage[dstix] = (dr<<16)|(dg<<8)|(db);
                }
            }
        }
    }
}
