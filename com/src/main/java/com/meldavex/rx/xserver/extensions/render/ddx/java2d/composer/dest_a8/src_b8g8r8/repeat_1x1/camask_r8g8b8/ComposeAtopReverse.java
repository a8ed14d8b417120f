/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region. It
 * walks each clip box row by row alongside an index into an int-packed mask image placed at (dstX,
 * dstY). The source factor is one minus the destination alpha and the destination factor is full,
 * so every covered byte ends as 255.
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

public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask width is used as its row stride, so mask rows must be unpadded.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y<dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // The mask index is offset by (dstX, dstY), so boxes must fall within the mask so
                // placed or indexing goes out of bounds.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix], mv = maskRawStorage[maskix];
                            // Masking with 0xff turns the signed byte into an alpha in 0..255.
                            int fa = (255 * (255-(dv&0xff)));
                            int fbA = 255;
                            // The two terms always sum to 65025: for dv=100, 39525 + 25500 + 127 =
                            // 65152, and 65152/255 = 255.
                            int da = (fa + ((dv&0xff) * fbA) + 127)/255;
                            if (da>255)
                                da = 255;
                            dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    ++maskix;
                }
            }
        }
    }
}
