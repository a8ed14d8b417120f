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
 * A conjoint atop blend of one source byte into an a8 destination, computed in 0..255 integer
 * steps.
 */
public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // Only the first source byte is read, and it is reused for every pixel.
        byte sv = srcRgba[0];

        /* The mask data */
        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask must be int-packed for the DataBufferInt cast. getData() returns a copy.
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
                // The mask is anchored at dstX,dstY. A clip box outside it indexes past the array.
                int maskix = (y - dstY) * ms + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    byte dv = rgba[ix];
                    int mv = maskData[maskix];

                    /* nv = sa * fa + da * fb */
                    int faDivA = (sv & 0xff);
                    // 255 * dv / sa; a zero sa would divide by zero, so MAX_VALUE is capped to 255.
                    int faA =  faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv & 0xff) / faDivA;
                    if (faA > 255) faA = 255;
                    int fbDiv = (dv & 0xff);
                    // A zero dv would divide by zero, so MAX_VALUE sends it
                    // into the > 255 branch, where fbA becomes 0.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * 255/fbDiv);
                    // For sa 255 and dv 128 the quotient is 508, above 255, so fbA is 0. For sa 64
                    // and dv 128 it is 127, so fbA is 128.
                    if (fbA > 255) fbA = 0;
                    else fbA = 255 - fbA;


                    // For example, sv 200 and dv 100 give faA 127, fbA 0 and (25400 + 127) / 255
                    // = 100.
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
