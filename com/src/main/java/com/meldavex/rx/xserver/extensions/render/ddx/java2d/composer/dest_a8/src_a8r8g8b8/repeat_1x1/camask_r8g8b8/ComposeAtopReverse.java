/*
 * Applies the Porter-Duff ATOP_REVERSE alpha equation to an 8-bit alpha-only destination, with a
 * single source pixel whose alpha stays constant for the whole call. compose iterates over the
 * destination clip boxes, or over the full drawable extents when no clip is given. For each pixel
 * it computes sa*(255-da) + da*sa, which sums to 255*sa, so after adding 127 and dividing by 255
 * the pixel becomes the source alpha: sa=200, dv=50 gives 51127/255 = 200. Destination and mask
 * indices advance together along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Surface properties
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // The destination holds one byte per pixel, so the storage is cast to byte[] and indexed
        // as y * stride + x.
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Source properties
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The unsigned shift sv >>> 24 gives the alpha in 0..255 even when the top bit is set:
        // 0xFF000000 yields 255, not -1.
        int sv = srcRawStorage[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compose
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y<dy2; y++) {
                // Row start in the destination: stride 64, y=3, dx1=5 gives 197.
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //ATOP_REVERSE operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int fa = 0xFF - (dv & 0xFF);
                    // fb is the source alpha, so the result is sa*(1-da) + da*sa: sa=0, dv=128
                    // gives (0 + 0 + 127)/255 = 0.
                    int fbA = sv >>> 24;

                    // Alpha
                    int da = (((sv >>> 24) * fa + (dv & 0xFF)  * fbA + 0x7F) / 0xFF);

                    // Caps the sum to the byte range before the narrowing cast below.
                    if (da > 0xFF) da = 0xFF;

                    // The cast keeps the low 8 bits, so 200 is stored as -56 and read back as 200
                    // through & 0xFF.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
