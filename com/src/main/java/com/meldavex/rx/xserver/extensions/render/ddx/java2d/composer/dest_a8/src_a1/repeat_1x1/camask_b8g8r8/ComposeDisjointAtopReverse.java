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
 * Disjoint atop-reverse composer: 8-bit alpha destination, 1-bit source taken from one pixel,
 * 32-bit mask image.
 */
public class ComposeDisjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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
        int destB, maskV, resultV, faA, fbA;
        IDDXDrawable deviceIndependentDstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable deviceIndependentSrcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer deviceDstDrawableBuffer = deviceIndependentDstDrawable.getBuffer();
        byte[] dst = (byte[]) deviceDstDrawableBuffer.getRawStorage();
        int dstStride = deviceDstDrawableBuffer.getStorageStride();

        ISurfaceBuffer deviceSrcDrawableBuffer = deviceIndependentSrcDrawable.getBuffer();
        int[] deviceSrcStorage = (int[]) deviceSrcDrawableBuffer.getRawStorage();
        // Only the first source pixel is read; its top bit gives 0 or 1, scaled by 0xff below.
        int src = (deviceSrcStorage[0] >>> 31);

        int[] mask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();   ///Get mask storage
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box region : dstClipOnSurface) {
            int beginX = region.getX1();
            int beginY = region.getY1();
            int endX = region.getX2();
            int endY = region.getY2();

            for (int i = beginY; i < endY; i++) {
                int destIndex = i * dstStride + beginX;
                int maskIndex = (i - dstY) * maskStride + (beginX - dstX);

                for (int j = beginX; j < endX; j++, destIndex++, maskIndex++) {
                    // Java bytes are signed, so each use below masks with 0xff to get 0..255.
                    destB = dst[destIndex];

                    maskV = mask[maskIndex];
                    // Reduces to 255 minus the destination alpha, for example 0x40 gives 0xbf.
                    faA = 0xff * ((0x000000ff - (destB & 0xff)) & 0xff) / 0xff;   //Fa is the dest alpha value inverted;
                    faA = faA > 255 ? 255 : faA;
                    // A zero alpha gives MAX_VALUE, which the next line turns into 0; any other
                    // alpha ends as 255 for source 1 and 0 for source 0.
                    fbA = (destB & 0xff) == 0 ? Integer.MAX_VALUE : (0xff - src * 0xff) * 0xff / (destB & 0xff);  //Fb from the inverted source alpha divided by the dest alpha, truncated to integer
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // Adding 0x7f rounds the division by 0xff to nearest. Source 1, alpha 0x40:
                    // (255*191 + 64*255 + 127) / 255 = 255.
                    resultV = (src * 0xff * faA + ((destB & 0xff) * fbA) + 0x7f) / 0xff;
                    resultV = resultV > 255 ? 255 : resultV;
                    dst[destIndex] = (byte) resultV;
                }
            }
        }
    }
}
