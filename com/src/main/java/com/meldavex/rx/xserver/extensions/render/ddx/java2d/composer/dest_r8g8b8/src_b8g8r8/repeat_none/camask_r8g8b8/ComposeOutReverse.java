/*
 * Scales each channel of an r8g8b8 destination buffer in place by 255 minus the matching mask
 * channel, over 255, rounded to nearest. The source picture only bounds which destination pixels
 * are visited and is never read. compose folds negative source offsets into the destination
 * offset, clips each destination clip box to the source rectangle moved into destination space,
 * and walks each row with running destination and mask indices.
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

public class ComposeOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage mask) {
        maskImage = mask;
    }

    /**
     * Requires int[] destination storage and a DataBufferInt mask raster; a null clip stands for
     * the whole destination drawable.
     */
    @Override
    public void compose(Picture picSrc, Picture picDst,
                        Region pDstClip,
                        int xSrc,
                        int ySrc,
                        int xDst,
                        int yDst) {

        IDDXDrawable surfaceOwner = picDst.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] data = (int[]) surfaceBuffer.getRawStorage();
        int dataStride = surfaceBuffer.getStorageStride();

        DataBufferInt dataBufferInt = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskData = dataBufferInt.getData();
        int maskDataStride = maskImage.getWidth();

        if (pDstClip == null) {
            pDstClip = RegionFactory.getInstance().createRegion(picDst.getDrawable().getDrawableExtents());
        }

        if (xSrc < 0) {
            xDst -= xSrc;
            xSrc = 0;
        }
        if (ySrc < 0) {
            yDst -= ySrc;
            ySrc = 0;
        }

        // Only the source's extent, shifted by its surface translation, is used.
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

            if (xS < xSrc + xToD)
                xS = xSrc + xToD;
            if (yS < ySrc + yToD)
                yS = ySrc + yToD;
            if (xE > xSrcE + xToD)
                xE = xSrcE + xToD;
            if (yE > ySrcE + yToD)
                yE = ySrcE + yToD;

            for (int y = yS; y < yE; y++) {

                int dstix = y * dataStride + xS;
                // The mask is indexed from (xDst, yDst) without its own bounds check, so it must
                // cover every visited pixel.
                int maskix = (y - yDst) * maskDataStride + (xS - xDst);
                for (int x = xS; x < xE; x++) {
                    int dstPixel = data[dstix];
                    int maskPixel = maskData[maskix];

                    // A mask channel of 0 keeps the channel, since (d * 255 + 127) / 255 is d; a
                    // mask of 255 clears it to 0.
                    int iDstFactorRed = 255 - ((maskPixel >>> 16) & 0xff);
                    int iDstFactorGreen = 255 - ((maskPixel >>> 8) & 0xff);
                    int iDstFactorBlue = 255 - (maskPixel & 0xff);

                    // Destination 200 with mask 100 gives factor 155 and (31000 + 127) / 255 =
                    // 122; the result stays at or below 255, so no clamp is needed.
                    int iRedCompute = ((((dstPixel >>> 16) & 0xff) * iDstFactorRed) + 127) / 255;
                    int iGreenCompute = ((((dstPixel >>> 8) & 0xff) * iDstFactorGreen) + 127) / 255;
                    int iBlueCompute = ((((dstPixel) & 0xff) * iDstFactorBlue) + 127) / 255;

                    data[dstix] = iRedCompute << 16 | iGreenCompute << 8 | iBlueCompute;

                    dstix++;
                    maskix++;

                }
            }
        }
    }

}
