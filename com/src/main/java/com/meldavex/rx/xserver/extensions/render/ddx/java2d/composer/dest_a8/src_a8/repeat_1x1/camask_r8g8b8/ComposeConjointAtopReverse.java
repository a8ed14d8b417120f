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
 * A conjoint atop-reverse blend of one source byte into an a8 destination, computed in 0..255
 * integer steps.
 */
public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        /* The surface holds the destination */
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte rgba[] = (byte[]) surfaceBuffer.getRawStorage();
        int s = surfaceBuffer.getStorageStride();

        /* The source is a 1x1 picture */
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRgba = (byte[]) srcBuffer.getRawStorage();
        // This single source value is reused for every destination pixel.
        byte sv = srcRgba[0];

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
                // The mask is anchored at dstX,dstY. Clip boxes must stay inside it.
                int maskix = (y - dstY) * ms + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    byte dv = rgba[ix];
                    int mv = maskData[maskix];

                    /* nv = sa * fa + da * fb */
                    int faDivA = (sv & 0xff);
                    int faA =  faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv & 0xff) / faDivA;
                    // 255 * dv / sa above 255 gives 0, else 255 minus it; a zero sa gives 0.
                    faA = faA > 255 ? 0 : 255 - faA;
                    int fbDiv = (dv & 0xff);
                    // A zero dv would divide by zero. MAX_VALUE is capped to 255 just below.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * 255/fbDiv);
                    // fbA is 255 * sa / dv capped at 255: sa 0 gives 0, and sa of at least dv
                    // gives 255.
                    if (fbA > 255) fbA = 255;


                    // For example, sv 0 and dv 100 give 127 / 255 = 0.
                    int da = ((sv & 0xff) * faA + (dv & 0xff) * fbA + 127) / 255;

                    if (da > 255) da = 255;

                    rgba[ix] = (byte)da;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
