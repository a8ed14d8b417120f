package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Conjoint over into an 8-bit alpha destination, one byte per pixel, inside the clip.
 */
public class ComposeConjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        super();

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get [surface] dest data
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // get the mask data
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken as width ints apart, so the mask buffer must be a DataBufferInt
        // packed without row padding.
        int maskStride = maskImage.getWidth();

        // get the clip region (using drawable extents if unspecified clip)
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // for each box of the clip region
        for (Box box : dstClipOnSurface) {
            // drawable coords of the box
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            // for all y:
            for (int y = dy1; y < dy2; y++) {
                // start of dest and mask scanline
                int dstix = (y * dstStride) + dx1;
                // The mask origin sits at (dstX, dstY). For example, dstX 10, dstY 5, box corner
                // (12, 7) and width 100 give index 202.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // for all x: compose into dest
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // read dest alpha
                    byte dv = dstRawStorage[dstix];

                    // read mask
                    int mv = maskRawStorage[maskix];

                    // a8, conjoint over math
                    int fb;
                    {
                        fb = dv & 0x000000ff;
                        // Integer.MAX_VALUE keeps dv 0 from dividing by zero, and the next line
                        // turns it into 0.
                        fb = (fb == 0) ? Integer.MAX_VALUE : (255 * 255) / fb;
                        // Any nonzero dv gives a quotient of at least 255 (254 gives 256), so fb
                        // ends up 0.
                        fb = (fb > 0xff) ? 0 : 0x000000ff - fb;
                    }

                    // Adding 127 rounds the division by 255: (65025 + 127) / 255 = 255.
                    int da = (255 * 255 + (dv & 0x000000ff) * fb + 127) / 255;

                    // kill overflow from muls
                    da = da > 0xff ? 0xff : da;

                    // store dest alpha
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
