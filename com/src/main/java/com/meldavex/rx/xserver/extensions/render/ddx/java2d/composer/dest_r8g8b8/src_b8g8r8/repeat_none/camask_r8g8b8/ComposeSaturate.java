/*
 * Rewrites an r8g8b8 destination buffer in place, pixel by pixel, over the part of the destination
 * clip covered by a source whose red sits in the low byte, with a per-channel mask placed at the
 * destination offset. compose turns negative source offsets into destination shifts and clips each
 * clip box to the source rectangle moved into destination space. It then walks each row with
 * running source, destination and mask indices. For every mask value the source factor ends at 0
 * and the destination factor at 255, so each channel keeps its value and the top byte is written
 * as zero.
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

public class ComposeSaturate implements IComposer {

    /**
     * Mask whose pixel (0,0) lines up with destination point (xDst, yDst) after the offset
     * adjustment.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage mask) {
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
                int srcix = (y - yToD) * srcDataStride + (xS - xToD);
                int dstix = y * dataStride + xS;
                // The mask is indexed from (xDst, yDst) without its own bounds check, so it must
                // cover every visited pixel.
                int maskix = (y - yDst) * maskDataStride + (xS - xDst);
                for (int x = xS; x < xE; x++) {
                    int srcPixel = srcData[srcix];
                    int dstPixel = data[dstix];
                    int maskPixel = maskData[maskix];

                    int faDivR = ((maskPixel >>> 16) & 0xff);
                    int faDivG = ((maskPixel >>> 8) & 0xff);
                    int faDivB = (maskPixel & 0xff);

                    // destination has no alpha channel, so the numerator (1 - dst alpha) is zero
                    int iSrcFactorRed = (0 != faDivR) ? 0 / faDivR : Integer.MAX_VALUE;
                    int iSrcFactorGreen = (0 != faDivG) ? 0 / faDivG : Integer.MAX_VALUE;
                    int iSrcFactorBlue = (0 != faDivB) ? 0 / faDivB : Integer.MAX_VALUE;

                    // A nonzero mask channel m gives 0 / m = 0, while a zero one gives MAX_VALUE,
                    // clamped here to 255 and then scaled by 0 below; either way the source factor
                    // is 0.
                    if (iSrcFactorRed > 255)
                        iSrcFactorRed = 255;
                    if (iSrcFactorGreen > 255)
                        iSrcFactorGreen = 255;
                    if (iSrcFactorBlue > 255)
                        iSrcFactorBlue = 255;
                    // The source term is then weighted by the mask channel.
                    iSrcFactorRed = iSrcFactorRed * faDivR / 255;
                    iSrcFactorGreen = iSrcFactorGreen * faDivG / 255;
                    iSrcFactorBlue = iSrcFactorBlue * faDivB / 255;

                    // The destination factor is a fixed 255, whatever the mask.
                    int iDstDenominator = 255;
                    int iDstFactorRed = iDstDenominator;
                    int iDstFactorGreen = iDstDenominator;
                    int iDstFactorBlue = iDstDenominator;

                    // Source red is its low byte. With a zero mask the source is weighted down to
                    // 0, so the destination is kept there too.
                    int iRedCompute = ((srcPixel & 0xff) * iSrcFactorRed + ((dstPixel >>> 16) & 0xff) * iDstFactorRed + 127) / 255;
                    if (iRedCompute > 255)
                        iRedCompute = 255;

                    // Destination green 77 gives (77 * 255 + 127) / 255 = 19762 / 255 = 77, so the
                    // clamp never fires.
                    int iGreenCompute = (((srcPixel >>> 8) & 0xff) * iSrcFactorGreen + ((dstPixel >>> 8) & 0xff) * iDstFactorGreen + 127) / 255;
                    if (iGreenCompute > 255)
                        iGreenCompute = 255;

                    int iBlueCompute = (((srcPixel >>> 16) & 0xff) * iSrcFactorBlue + ((dstPixel) & 0xff) * iDstFactorBlue + 127) / 255;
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
