/*
 * Recomputes each 8-bit destination alpha inside the clip from two factors derived from that byte.
 * For every byte value the result equals the byte it replaces. compose gathers the destination
 * drawable's byte array and the stored mask's int pixels. It visits each box of the clip, or of
 * the full drawable when the clip is null, in raster order, and stores the rounded weighted sum
 * back into the same slot.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtop implements IComposer {
    /**
     * Int-packed mask retained for compose; its width is the stride of its pixel array.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final DataBufferInt maskDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = maskDataBuffer.getData();
        final int maskStride = maskImage.getWidth();

        // If clip/region is null proceed with the full surface
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                // Destination row start at one byte per pixel.
                int dstix = y * dstStride + dx1;
                // Mask coordinates are the destination coordinates shifted by dstX and dstY.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    // This equals 255 - d exactly, and the clamp then flips it back to d.
                    int faA = (255*(255-(dv & 0xff)))/255;
                    int fbDiv = (dv & 0xff);
                    // For non-zero d, 0/fbDiv is 0. A zero byte takes MAX_VALUE, which the cap
                    // lowers to 255, but that factor is multiplied by d = 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (0/fbDiv);

                    // Clamp the values
                    faA = faA > 255 ? 0 : 255 - faA;
                    if (fbA > 255) {
                        fbA = 255;
                    }

                    // Perform the add
                    int da = ((255*faA) + ((dv & 0xff) * fbA) + 0x7F) / 255;
                    // Example d=100: faA 100, fbA 0, (255*100 + 0 + 127)/255 = 25627/255 = 100.
                    // For d=0: (0 + 0 + 127)/255 = 0. Either way the output equals d.
                    if (da > 255) {
                        da = 255;
                    }

                    // The byte is rewritten even though its value comes out the same.
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
