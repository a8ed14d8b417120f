package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Disjoint out-reverse composer; it reads the destination, the mask and the top bit of the source.
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /*
     * Composes onto an 8-bit alpha destination:
     *      Ca = sc * Fa + dc * Fb
     *      sc = source top bit scaled to 0xff
     *      dc = destination alpha
     *      Fa and Fb depend on the operator
     * computed in integers in the range 0..0xff.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        int destB, maskV, resultV, fbA;
        IDDXDrawable deviceIndependentDstDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer deviceDstDrawableBuffer = deviceIndependentDstDrawable.getBuffer();
        byte[] dst = (byte[]) deviceDstDrawableBuffer.getRawStorage();
        int dstStride = deviceDstDrawableBuffer.getStorageStride();
        int src = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        int[] mask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();   ///Get mask storage
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip the whole drawable is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box region : dstClipOnSurface) {
            int beginX = region.getX1();
            int beginY = region.getY1();
            int endX = region.getX2();
            int endY = region.getY2();

            for (int i = beginY; i < endY; i++) {
                int destIndex = i * dstStride + beginX;
                // Mask pixel (0, 0) lines up with destination (dstX, dstY).
                int maskIndex = (i - dstY) * maskStride + (beginX - dstX);

                for (int j = beginX; j < endX; j++, destIndex++, maskIndex++) {
                    // Signed byte; each use masks with 0xff to get 0..255.
                    destB = dst[destIndex];

                    maskV = mask[maskIndex];
                    // Zero alpha gives MAX_VALUE, clamped to 255 on the next line; any other alpha
                    // gives 0 for source 1 and is clamped to 255 for source 0.
                    fbA = (destB & 0xff) == 0 ? Integer.MAX_VALUE : (0xff - src * 0xff) * 0xff / (destB & 0xff);  //Fb from the inverted source alpha divided by the dest alpha, truncated to integer
                    fbA = fbA > 255 ? 255 : fbA;
                    // Alpha 0: 127 / 255 = 0. Alpha 0x40 with source 1: fbA is 0, so (0 + 127) / 255 = 0 as
                    // well; with source 0 fbA is 255 and the alpha is kept.
                    resultV = (((destB & 0xff) * fbA) + 0x7f) / 0xff;
                    dst[destIndex] = (byte) resultV;
                }
            }
        }
    }
}
