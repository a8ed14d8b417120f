/*
 * Applies a blend of one source alpha byte to an 8-bit destination surface over each box of a clip
 * region, overwriting the destination's raw bytes in place. For each destination pixel, the
 * matching int is read from the mask image kept by the constructor, offset by dstX and dstY. With
 * a null clip, the whole destination drawable is processed. Only the source's first byte is read,
 * so srcX and srcY do not move it.
 */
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

public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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
        // The raw storage must be a byte array, one byte per pixel, or this cast throws.
        byte rgba[] = (byte[]) surfaceBuffer.getRawStorage();
        // The stride is the step between rows. For example, y 3, stride 64 and x1 10 give index
        // 202.
        int s = surfaceBuffer.getStorageStride();

        /* The source is a 1x1 picture */
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRgba = (byte[]) srcBuffer.getRawStorage();
        // The one source byte serves as a constant for every pixel.
        byte sv = srcRgba[0];

        /* The mask data */
        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask's row step is its width, so its rows must be packed without padding.
        int ms = maskImage.getWidth();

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
                // The mask origin sits at dstX, dstY, so boxes must start at or past it for the
                // index to stay inside the mask.
                int maskix = (y - dstY) * ms + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    byte dv = rgba[ix];
                    int mv = maskData[maskix];

                    /* nv = sa * fa + da * fb */
                    int fa = (dv & 0xff);
                    int fb = 255 - (sv & 0xff);

                    // With fa = da and fb = 255 - sa this is dv, rounded. For example, sv 255
                    // and dv 128 give 32767 / 255 = 128.
                    int da = ((sv & 0xff) * fa + (dv & 0xff) * fb + 127) / 255;

                    if (da > 255) da = 255;

                    rgba[ix] = (byte)da;

                    // Both indices advance together so they keep naming the same pixel.
                    ix++;
                    maskix++;
                }
            }
        }
    }
}
