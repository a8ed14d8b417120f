/*
 * Each destination byte inside the clip is rewritten from the top bit of the source's first int.
 * Because the destination alpha is at most 255, srcBit * 65025 / dstAlpha is at least 255 when the
 * bit is set, and the clamp makes it exactly 255. The sum then reaches 255 * 255, while with the
 * bit clear every term is zero. So each clipped pixel becomes 255 or 0, regardless of its old
 * value. The clip boxes drive the loops, with a destination byte index and a mask int index
 * advanced together.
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

/**
 * Composes a repeated single-pixel, one-bit source onto an 8-bit alpha destination, rewriting each
 * clipped pixel in place.
 */
public class ComposeConjointAtopReverse implements IComposer {

    /**
     * The mask image is kept for every call, and its width is the row stride of its int data.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The destination bytes are overwritten in place, one pass per clip box.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be byte-backed, one byte per pixel, or this cast throws
        // ClassCastException.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source must be int-backed and non-empty, because only element 0 is read.
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // = nSa, the top bit of the single repeated source pixel
        int srcBit=srcRawStorage[0] >>> 31;

        // The mask raster must be backed by a DataBufferInt, or this cast throws.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole drawable extent.
        if (dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so the mask must cover
                // every clip box from that origin, or the read below throws.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];
                    // = 1 - nDa
                    int r255cA = 0xFF-(255*(dstValue & 0xFF))/(0xFF);

                    // 255*nSa*255 / nDa, clamped to 255
                    int mult;
                    int dstAlpha = (dstValue & 0xFF);

                    // Guards the division against a zero alpha. MAX_VALUE is clamped to 255 below.
                    if (dstAlpha == 0) {
                        // With srcBit 0 this branch still leaves mult at 255 after the clamp. Its
                        // term is multiplied by a dstAlpha of 0, though, so the result stays 0.
                        mult = Integer.MAX_VALUE;
                    }
                    else {
                        // The numerator is at most 65025, so there is no overflow. With srcBit 1
                        // and dstAlpha at most 255, the quotient is never below 255.
                        mult = (srcBit*255*0xFF)/dstAlpha;
                    }
                    if (mult > 0xFF)
                        mult = 0xFF;

                    // For destination 100, srcBit 1, mult 255: (255*155 + 100*255 + 127)/255 =
                    // 255. For srcBit 0, mult is 0: (0+127)/255 = 0.
                    int resultAlpha = (srcBit*0xFF*r255cA + (dstValue & 0xFF)*mult + 0x7F)/0xFF;

                    // The sum of two terms can exceed 255. It is clamped so the byte cast cannot
                    // wrap.
                    if (resultAlpha > 0xFF)
                        resultAlpha = 0xFF;

                    dstRawStorage[dstix] = (byte)resultAlpha;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
