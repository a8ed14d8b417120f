/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region, box by
 * box and row by row. An index into an int-packed mask image placed at (dstX, dstY) is kept in
 * step. Each new byte is the old destination alpha scaled by 255 minus 65025 over that alpha,
 * floored at zero, which clears every covered byte.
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

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[]maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
                // The index is offset by (dstX, dstY), so boxes must fall within the mask so
                // placed.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix], mv = maskRawStorage[maskix];
                        int fb, fbDiv = (dv&0xff);

                        // Zero alpha would divide by zero, so it gets Integer.MAX_VALUE and falls
                        // into the fb>255 branch.
                        if (fbDiv != 0) fb = 65025 / fbDiv;
                        else fb = Integer.MAX_VALUE;

                        int fbA;
                        // fb is 255 at alpha 255 and larger below it, so fbA is 0 in every case.
                        if (fb>255) fbA = 0;
                        else fbA = 255 - fb;

                        // With fbA at 0, only the rounding term remains: dv=255 gives (0+127)/255
                        // = 0.
                        int da = ((dv&0xff) * fbA + 127)/255;
                        dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    ++maskix;
                }
            }
        }
    }

}
