/*
 * Rewrites each 8-bit alpha destination pixel inside the clip in place, using a one-pixel source
 * of which only the top bit of its first int is read. The clip boxes are walked row by row and
 * byte by byte. With source bit 1 each byte keeps its alpha; with bit 0 it becomes 0.
 */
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

public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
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
        int destB, maskV, resultV, faA;
        IDDXDrawable deviceIndependentDstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable deviceIndependentSrcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer deviceDstDrawableBuffer = deviceIndependentDstDrawable.getBuffer();
        byte[] dst = (byte[]) deviceDstDrawableBuffer.getRawStorage();
        int dstStride = deviceDstDrawableBuffer.getStorageStride();

        ISurfaceBuffer deviceSrcDrawableBuffer = deviceIndependentSrcDrawable.getBuffer();
        int[] deviceSrcStorage = (int[]) deviceSrcDrawableBuffer.getRawStorage();
        // The unsigned shift leaves only 0 or 1, so src * 0xff below is either 0 or 255.
        int src = (deviceSrcStorage[0] >>> 31);

        int[] mask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();   ///Get mask storage
        int maskStride = maskImage.getWidth();

        // With no clip given, the drawable's whole extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box region : dstClipOnSurface) {
            int beginX = region.getX1();
            int beginY = region.getY1();
            int endX = region.getX2();
            int endY = region.getY2();

            for (int i = beginY; i < endY; i++) {
                // The destination holds one byte per pixel, so row i starts at i * dstStride.
                int destIndex = i * dstStride + beginX;
                // Mask coordinates are taken relative to dstX and dstY, so destination pixel
                // (dstX, dstY) reads mask index 0.
                int maskIndex = (i - dstY) * maskStride + (beginX - dstX);

                for (int j = beginX; j < endX; j++, destIndex++, maskIndex++) {
                    // The byte is signed in Java; each use masks it with 0xff to get the alpha as
                    // 0..255.
                    destB = dst[destIndex];

                    maskV = mask[maskIndex];
                    faA = 0xff * ((0x000000ff - (destB & 0xff)) & 0xff) / 0xff;   //Fa is the dest alpha value inverted;
                    // faA is already within 0..255, so this turns it back into the destination
                    // alpha: alpha 0x40 gives 191 above, then 64 here.
                    faA = faA > 255 ? 0 : 255-faA;
                    // Source 1, alpha 64: (255*64 + 127) / 255 = 64. Source 0: 127 / 255 = 0. The
                    // result stays within 0..255, so the byte cast keeps its value.
                    resultV = (src * 0xff * faA + 0x7f) / 0xff;
                    dst[destIndex] = (byte) resultV;
                }
            }
        }
    }
}
