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
 * Conjoint over reverse into an 8-bit alpha destination, one byte per pixel, inside the clip.
 */
public class ComposeConjointOverReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        super();

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get [surface] dest data
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Storage must be a byte array holding one unsigned alpha byte per pixel, with dstStride
        // bytes per row.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // get the mask data
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // get the clip region (using drawable extents if unspecified clip)
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable.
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
                // The mask index is relative to (dstX, dstY), so every clip box must fall inside
                // the mask or the read goes out of bounds.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // for all x: compose into dest
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // read dest alpha
                    byte dv = dstRawStorage[dstix];

                    // read mask
                    int mv = maskRawStorage[maskix];

                    // a8, conjoint over reverse math
                    int fa;
                    {
                        fa = 0x000000ff;
                        // Multiplying by 255 and then dividing by 255 leaves fa equal to dv, which
                        // is at most 255.
                        fa = (dv & 0x000000ff) * fa / 255;
                        // So fa becomes 255 - dv; dv 100 gives 155.
                        fa = (fa > 0xff) ? 0 : 0x000000ff - fa;
                    }

                    // fa + dv always comes to 255, for example 155 + 100.
                    int da = fa + (dv & 0x000000ff);

                    // kill overflow from muls
                    da = da > 0xff ? 0xff : da;

                    // store dest alpha
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }

    }
}
