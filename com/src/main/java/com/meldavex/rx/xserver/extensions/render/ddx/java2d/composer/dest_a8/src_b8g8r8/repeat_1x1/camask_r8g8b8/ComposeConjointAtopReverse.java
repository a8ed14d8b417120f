/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region, box by
 * box and row by row. An index into an int-packed mask image placed at (dstX, dstY) is kept in
 * step. Per pixel the source factor is 255 minus the destination alpha, and the destination factor
 * is 65025 over that alpha capped at 255; their blend is clamped to a byte.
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

public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
                // The index is offset by (dstX, dstY), so boxes must lie within the mask so
                // placed.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix], mv = maskRawStorage[maskix];
                        int faDivA = 255, faA = 255 * (dv&0xff) / 255;

                        // faA is at most 255, so this always takes the 255 - faA branch.
                        if (faA>255)
                            faA = 0;
                        else
                            faA = 255 - faA;

                        int fb, fbDiv = (dv&0xff);

                        // Division by zero is avoided: zero alpha yields Integer.MAX_VALUE, which
                        // the cap below turns into 255.
                        if (fbDiv != 0) fb = 65025 / fbDiv;
                        else fb = Integer.MAX_VALUE;

                        int fbA;
                        // Every alpha gives fb of at least 255, so fbA is 255 in each case.
                        if (fb>255)
                            fbA = 255;
                        else
                            fbA = fb;

                        // The terms sum to 65025 for any alpha: dv=0 gives (65025+0+127)/255 =
                        // 255, so every covered byte becomes 255.
                        int da = (255 * faA + ((dv&0xff) * fbA) + 127)/255;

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
