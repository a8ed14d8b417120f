/*
 * Blends a source whose red sits in the low byte into an r8g8b8 destination buffer in place, using
 * a per-channel mask image placed at the destination offset. compose turns negative source offsets
 * into destination shifts. It clips each box of the destination clip to the source rectangle moved
 * into destination space, then walks each row with three running indices into the source,
 * destination and mask arrays. For every mask value the source factor works out to zero, so each
 * destination channel ends as itself times 255 minus the matching mask channel, over 255, rounded.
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

public class ComposeDisjointXor implements IComposer {

    /**
     * Mask whose pixel (0,0) lines up with destination point (xDst, yDst) after the offset
     * adjustment; its red, green and blue bytes weight one channel each and its top byte is
     * ignored.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage mask) {
        maskImage = mask;
    }

    /**
     * Writes into the destination's raw int storage; both surfaces must be backed by int[] and the
     * mask by a DataBufferInt, or the casts throw ClassCastException.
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

        // BufferedImage.getData() returns a copy of the raster, so each call copies the whole
        // mask; width serves as the row stride because one int holds one pixel.
        DataBufferInt dataBufferInt = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskData = dataBufferInt.getData();
        int maskDataStride = maskImage.getWidth();

        if (pDstClip == null) {
            pDstClip = RegionFactory.getInstance().createRegion(picDst.getDrawable().getDrawableExtents());
        }

        // A negative source offset moves onto the destination instead: xSrc -3 with xDst 10
        // becomes 0 and 13, so destination columns that would read before source column 0 are
        // skipped.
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

            // xSrc + xToD equals xDst and xSrcE + xToD is where the source's end edge lands, so
            // each box shrinks to the source area; an emptied box leaves yS >= yE or xS >= xE and
            // touches nothing.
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
                // The mask is indexed from (xDst, yDst) with no bounds check of its own, so it
                // must cover every visited pixel.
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

                    // A zero mask channel leaves MAX_VALUE, which clamps to 255; the mask then
                    // weights the source down to 0. Any other value gives a source factor of zero.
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

                    // 255 * (255 - m) / 255 is exactly 255 - m, so these factors stay within 0 to
                    // 255 and the clamps below never change them.
                    int iDstDenominator = 255;
                    int iDstFactorRed = iDstDenominator * (255 - ((maskPixel >>> 16) & 0xff)) / iDstDenominator;
                    int iDstFactorGreen = iDstDenominator * (255 - ((maskPixel >>> 8) & 0xff)) / iDstDenominator;
                    int iDstFactorBlue = iDstDenominator * (255 - (maskPixel & 0xff)) / iDstDenominator;

                    if (iDstFactorRed > 255)
                        iDstFactorRed = 255;
                    if (iDstFactorGreen > 255)
                        iDstFactorGreen = 255;
                    if (iDstFactorBlue > 255)
                        iDstFactorBlue = 255;

                    // With the source factor at 0 this is (d * (255 - m) + 127) / 255, where the
                    // 127 rounds to nearest; destination red 200 with mask red 100 gives (31000 +
                    // 127) / 255 = 122.
                    int iRedCompute = ((srcPixel & 0xff) * iSrcFactorRed + ((dstPixel >>> 16) & 0xff) * iDstFactorRed
                            + 127) / 255;
                    if (iRedCompute > 255)
                        iRedCompute = 255;

                    int iGreenCompute = (((srcPixel >>> 8) & 0xff) * iSrcFactorGreen + ((dstPixel >>> 8) & 0xff)
                            * iDstFactorGreen + 127) / 255;
                    if (iGreenCompute > 255)
                        iGreenCompute = 255;

                    int iBlueCompute = (((srcPixel >>> 16) & 0xff) * iSrcFactorBlue + ((dstPixel) & 0xff)
                            * iDstFactorBlue + 127) / 255;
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
