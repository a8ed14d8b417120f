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
 * A conjoint in blend: the result is the one source byte scaled by min(1, da / sa).
 */
public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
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
        // One source byte, used for every pixel.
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
                // The mask is anchored at dstX,dstY, so clip boxes must fall inside it.
                int maskix = (y - dstY) * ms + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    byte dv = rgba[ix];
                    int mv = maskData[maskix];

                    /* nv = sa * fa + da * fb */
                    int faDivA = (sv & 0xff);
                    // 255 * dv / sa; a zero sa would divide by zero, so MAX_VALUE is capped to 255.
                    int faA =  faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv & 0xff) / faDivA;
                    if (faA > 255) faA = 255;

                    // Rounded sv * faA / 255, about min(sv, dv). The largest case, faA 255 and sv
                    // 255, gives 65152 / 255 = 255, so the result stays in 0..255.
                    int da = ((sv & 0xff) * faA + 127) / 255;

                    // Values from 128 to 255 are stored as negative bytes and read back with &
                    // 0xff.
                    rgba[ix] = (byte)da;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
