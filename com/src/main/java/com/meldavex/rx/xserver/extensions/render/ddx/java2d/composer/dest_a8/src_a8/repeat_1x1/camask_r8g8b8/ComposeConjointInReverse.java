package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * A conjoint in-reverse blend on an a8 destination. Of the source picture only its single byte
 * is read.
 */
public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        /* The surface holds the destination */
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte rgba[] = (byte[]) surfaceBuffer.getRawStorage();
        int s = surfaceBuffer.getStorageStride();
        byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        int srcA = srcRawStorage[0] & 0xff;

        /* The mask data */
        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask must be int-packed for the DataBufferInt cast. getData() copies it.
        int ms = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            /* no clip - full drawable */
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /* Iterate over all rectangles in the clip to blend the source and calculate da */
        for(Box rect : dstClipOnSurface) {
            int x1 = rect.getX1();
            int y1 = rect.getY1();
            int x2 = rect.getX2();
            int y2 = rect.getY2();

            for (int y = y1; y < y2; y++) {
                int ix = y * s + x1;
                // The mask is anchored at dstX,dstY, so clip boxes must fall inside it.
                int maskix = (y - dstY) * ms + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    byte dv = rgba[ix];
                    int mv = maskData[maskix];

                    /* nv = sa * fa + da * fb */
                    int fbDiv = (dv & 0xff);
                    // A zero dv would divide by zero. MAX_VALUE caps to 255 instead.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : srcA * 255/fbDiv;
                    // fbA is 255 * sa / dv, capped at 255 where sa is at least dv.
                    if (fbA > 255) fbA = 255;

                    // With fbA 255 this rounds dv * 255 / 255 back to dv. For example, dv 77 gives
                    // 19762 / 255 = 77. A zero sa gives 0.
                    int da = ((dv & 0xff) * fbA + 127) / 255;

                    rgba[ix] = (byte)da;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
