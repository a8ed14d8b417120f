/*
 * Composites one repeated source alpha byte onto a one-byte-per-pixel destination, box by box over
 * the clip region, and rewrites each destination byte in place. For each pixel it weights the
 * source by 255 minus 255*d/s, dropped to zero when that quotient exceeds 255. It weights the
 * destination by 255*s/d, capped at 255. It then adds the two weighted alphas and divides by 255,
 * rounding to nearest. The mask is stepped in lockstep with the destination, offset by dstX and
 * dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * ConjointAtopReverse composer for an 8-bit alpha destination, a repeating 1x1 8-bit source and a
 * packed-int mask.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Mask image read through its data buffer as packed ints, one per pixel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture
            , Picture dstPicture
            , Region dstClipOnSurface
            , int srcX
            , int srcY
            , int dstX
            , int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs the destination buffer to be backed by a byte array, so each pixel is one
        // byte and the stride counts bytes per row.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // One source byte serves every pixel, and srcX/srcY are not read.
        byte srcValue = srcRawStorage[0];

        // Any data buffer other than an int-packed one makes this cast throw ClassCastException.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        // Using the image width as the stride treats the mask rows as having no padding.
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Each box is half-open, so x2 and y2 are never written.
        for (Box box : dstClipOnSurface) {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();
            for (int y = boxY1; y < boxY2; y++) {
                int dstIndex = y * dstStride + boxX1;
                // The mask image must cover every clip pixel shifted by dstX and dstY; a box left
                // of or above that offset gives a negative index and the read throws.
                int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; x++
                        , dstIndex++
                        , maskIndex++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];
                    // A zero source takes the sentinel, which the next step turns into a weight of
                    // 0.
                    int srcFactor = (srcValue & 0xFF) == 0 ? Integer.MAX_VALUE : 0xFF * (dstValue & 0xFF) / (srcValue & 0xFF);
                    // A quotient over 255 gives 0, else 255 minus it. Example: source 200,
                    // destination 100 gives 127, so 128.
                    srcFactor = (srcFactor > 255) ? (0) : (255 - srcFactor);
                    int dstFactor = dstValue & 0xFF;
                    // Zero gives MAX_VALUE, and source 200 with destination 100 gives 510. Both
                    // clamp to 255 below.
                    dstFactor = (dstFactor == 0) ? (Integer.MAX_VALUE) : (255 * (srcValue & 0xFF) / dstFactor);

                    // Both the sentinel and large quotients cap here. For example, source 128 with
                    // destination 64 gives 510, which becomes 255.
                    if (dstFactor > 255) {
                        dstFactor = 255;
                    }

                    // Example: source 200, destination 100 gives (25600 + 25500 + 127) / 255 =
                    // 200.
                    int blended = ((srcValue & 0xFF) * srcFactor + (dstValue & 0xFF) * dstFactor + 127) / 255;

                    // Keeps the byte cast from wrapping a sum above 255.
                    if (blended > (0xFF))
                        blended = (0xFF);
                    // Only the low 8 bits are stored, so readers mask with 0xFF to get 0..255
                    // back.
                    dstRawStorage[dstIndex] = (byte) blended;
                }
            }
        }
    }
}
