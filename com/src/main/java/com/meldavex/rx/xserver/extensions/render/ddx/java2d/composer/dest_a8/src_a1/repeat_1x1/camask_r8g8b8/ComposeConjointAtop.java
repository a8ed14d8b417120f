/*
 * Applies the conjoint Atop operator to an 8-bit alpha destination, updating each destination byte
 * inside the clip in place. The source supplies one alpha bit, taken from its single first pixel.
 * For each pixel the code derives the destination factor saturate(1 - nSa/nDa) by integer
 * division, with an explicit case for zero destination alpha. It then blends the source and
 * destination terms, scaled by 255 with rounding. Boxes are walked row by row, and the mask index
 * advances with the destination index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // = nSa, the top bit of the single repeated source pixel
        int srcBit=srcRawStorage[0] >>> 31;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                // Places the mask origin at (dstX, dstY). Clip boxes must lie within that area,
                // since the mask is read for every pixel.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];
                    // = nDa
                    int r255cA = (255*(dstValue & 0xFF))/(0xFF);
                    if (r255cA > 0xFF) {
                        r255cA = 0xFF;
                    }

                    // 255*nSa*255 / nDa, infinite for nDa == 0
                    int mult;
                    int dstAlpha = (dstValue & 0xFF);

                    if (dstAlpha == 0) {
                        // Zero destination alpha stands for an infinite ratio. This large value is
                        // clamped to 255 below, which makes the destination factor 0 without
                        // dividing by zero.
                        mult = Integer.MAX_VALUE;
                    }
                    else {
                        // For srcBit 1 and destination 255: 65025/255 = 255. For destination 128:
                        // 65025/128 = 508, clamped to 255. For srcBit 0 it is 0.
                        mult = (srcBit*255*0xFF)/dstAlpha;
                    }
                    // Limits the ratio to 255 so that the factor below stays within 0..255.
                    if (mult > 0xFF)
                        mult = 0xFF;

                    // = saturate(1 - nSa/nDa)
                    int satur = 0xFF-mult;
                    if (satur > 0xFF || satur < 0x0) {
                        satur = 0;
                    }

                    // With srcBit 1 and destination 128: mult is 255 and satur is 0, so (255*128 +
                    // 128*0 + 127)/255 = 128. With srcBit 0: mult is 0 and satur is 255, so (0 +
                    // 128*255 + 127)/255 = 128. A destination of 0 gives 0 in both cases.
                    int resultAlpha = (srcBit*0xFF*r255cA + (dstValue & 0xFF)*satur + 0x7F)/0xFF;

                    if (resultAlpha > 0xFF)
                        resultAlpha = 0xFF;

                    // The cast keeps the low eight bits, which hold the full 0..255 result.
                    dstRawStorage[dstix] = (byte)resultAlpha;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
