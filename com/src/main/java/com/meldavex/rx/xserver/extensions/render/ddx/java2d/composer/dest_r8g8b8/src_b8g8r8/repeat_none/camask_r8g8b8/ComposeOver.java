/*
 * Blends a source whose red sits in the low byte into an r8g8b8 destination buffer in place,
 * weighting source and destination per channel by a mask image placed at the destination offset.
 * compose turns negative source offsets into destination shifts and clips each box of the
 * destination clip to the source rectangle moved into destination space. It then walks each row
 * with three running indices into the source, destination and mask arrays.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Adds the source, weighted by each mask channel, to the destination scaled by 255 minus that
 * mask channel. It reads a b8g8r8 source onto an r8g8b8 destination, with no repeat.
 */
public class ComposeOver implements IComposer {

    /**
     * Mask whose pixel (0,0) lines up with destination point (xDst, yDst) after the offset
     * adjustment; its top byte is ignored.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage mask) {
        maskImage = mask;
    }

    /**
     * Both surfaces must be backed by int[] and the mask by a DataBufferInt, or the casts throw
     * ClassCastException; a null clip stands for the whole destination drawable.
     */
    @Override
    public void compose(Picture picSrc, Picture picDst,
                        Region pDstClip,
                        int xSrc,
                        int ySrc,
                        int xDst,
                        int yDst) {

        IDDXDrawable surfaceOwner = picDst.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = picSrc.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] data = (int[]) surfaceBuffer.getRawStorage();
        int dataStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcData = (int[]) srcBuffer.getRawStorage();
        int srcDataStride = srcBuffer.getStorageStride();

        // getData() copies the mask raster on every call; width is the row stride because one int
        // holds one pixel.
        DataBufferInt dataBufferInt = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskData = dataBufferInt.getData();
        int maskDataStride = maskImage.getWidth();

        if (pDstClip == null) {
            pDstClip = RegionFactory.getInstance().createRegion(picDst.getDrawable().getDrawableExtents());
        }

        // xSrc -3 with xDst 10 becomes 0 and 13, so destination columns that would read before
        // source column 0 are skipped.
        if (xSrc < 0) {
            xDst -= xSrc;
            xSrc = 0;
        }
        if (ySrc < 0) {
            yDst -= ySrc;
            ySrc = 0;
        }

        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(picSrc);
        int xSrcE = picSrc.getDrawable().getWidth() + surfaceTranslation.x;
        int ySrcE = picSrc.getDrawable().getHeight() + surfaceTranslation.y;

        int xToD = xDst - xSrc;
        int yToD = yDst - ySrc;

        for (Box box : pDstClip) {
            int xS = box.getX1();
            int yS = box.getY1();
            int xE = box.getX2();
            int yE = box.getY2();

            // An emptied box leaves yS >= yE or xS >= xE, so its loops do not run.
            if (xS < xSrc + xToD)
                xS = xSrc + xToD;
            if (yS < ySrc + yToD)
                yS = ySrc + yToD;
            if (xE > xSrcE + xToD)
                xE = xSrcE + xToD;
            if (yE > ySrcE + yToD)
                yE = ySrcE + yToD;

            for (int y = yS; y < yE; y++) {
                // Source and mask indices are the destination coordinate minus their offsets;
                // neither is bounds-checked here.
                int srcix = (y - yToD) * srcDataStride + (xS - xToD);
                int dstix = y * dataStride + xS;
                int maskix = (y - yDst) * maskDataStride + (xS - xDst);
                for (int x = xS; x < xE; x++) {
                    int srcPixel = srcData[srcix];
                    int dstPixel = data[dstix];
                    int maskPixel = maskData[maskix];

                    int iSrcFactorRed = (maskPixel >>> 16) & 0xff;
                    int iSrcFactorGreen = (maskPixel >>> 8) & 0xff;
                    int iSrcFactorBlue = maskPixel & 0xff;

                    // Source red 200, destination red 100 and mask red 64 give (64 * 200 + 100 *
                    // 191 + 127) / 255 = 32027 / 255 = 125.
                    int iDstFactorRed = 255 - ((maskPixel >>> 16) & 0xff);
                    int iDstFactorGreen = 255 - ((maskPixel >>> 8) & 0xff);
                    int iDstFactorBlue = 255 - (maskPixel & 0xff);


                    // Source red is its low byte, paired with destination bits 16-23. The source
                    // factor is the mask channel, so the two factors add up to 255 and the clamp
                    // only guards the sum.
                    int iRedCompute = (iSrcFactorRed * ((srcPixel) & 0xff) + ((dstPixel >>> 16) & 0xff) * iDstFactorRed + 127) / 255;
                    if (iRedCompute > 255)
                        iRedCompute = 255;

                    int iGreenCompute = (iSrcFactorGreen * ((srcPixel >>> 8) & 0xff) + ((dstPixel >>> 8) & 0xff) * iDstFactorGreen + 127) / 255;
                    if (iGreenCompute > 255)
                        iGreenCompute = 255;

                    int iBlueCompute = (iSrcFactorBlue * ((srcPixel >>> 16) & 0xff) + ((dstPixel) & 0xff) * iDstFactorBlue + 127) / 255;
                    if (iBlueCompute > 255)
                        iBlueCompute = 255;


                    // The top byte of the written pixel is zero.
                    data[dstix] = iRedCompute << 16 | iGreenCompute << 8 | iBlueCompute;

                    dstix++;
                    srcix++;
                    maskix++;

                }
            }
        }
    }

}
