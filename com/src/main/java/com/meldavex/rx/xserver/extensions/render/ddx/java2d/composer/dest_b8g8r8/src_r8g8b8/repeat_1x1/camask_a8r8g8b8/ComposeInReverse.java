/*
 * Scales each destination channel by the matching mask channel inside the clip, in place, and
 * never reads the source. compose takes the destination int array and stride from the destination
 * drawable's buffer, and the mask from maskImage, placed with its origin at (dstX, dstY). Each
 * channel becomes d * m / 255 rounded, with red in the destination's low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse implements IComposer {
    /**
     * Mask read on each call through its DataBufferInt. Each channel's byte is that channel's
     * weight, and the top byte is not used.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0, 0) maps to destination (dstX, dstY). Boxes must lie inside the
                // mask's area there, or the index leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for(int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbR = (mv >>> 16) & 0xFF;
                    int fbG = (mv >>> 8) & 0xFF;
                    int fbB = (mv) & 0xFF;


                    // Adding 127 rounds to nearest. For example, d = 200 and m = 128 give (25600 +
                    // 127) / 255 = 100; m = 255 returns d, and m = 0 gives 0.
                    int dr = (((dv & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0xFF) * fbB) + 127) / 255;

                    // Written back in B8G8R8 order with a zero top byte.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
