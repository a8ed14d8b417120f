/*
 * Scales each 8-bit destination alpha inside the clip by a factor taken from that byte, with
 * rounding. For every byte value the scaled result equals the old byte. compose obtains the
 * destination drawable's byte array and the stored mask's int pixels. It iterates the clip boxes,
 * or the whole drawable when no clip is given, row by row, and stores each result in place.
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

public class ComposeDisjointInReverse implements IComposer {
    /**
     * Mask kept for compose; it must be int-packed, and its width is its stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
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
                int dstix = y * dstStride + dx1;
                // Mask position relative to dstX and dstY, stepping in lockstep with the
                // destination index.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbDiv = (dv & 0xff);
                    // A zero byte takes MAX_VALUE, and the clamp below makes it 0. Any other byte
                    // gives 0/d = 0, which the clamp turns into 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (0/fbDiv);

                    // Clamp the values
                    fbA = fbA > 255 ? 0 : 255 - fbA;

                    // Example d=100: (100*255 + 127)/255 = 25627/255 = 100. For d=0: (0 + 127)/255
                    // = 0. The result is d in both cases.
                    int da = (((dv & 0xff) * fbA) + 0x7F) / 255;

                    // Writes the rounded value back into the drawable's storage.
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
