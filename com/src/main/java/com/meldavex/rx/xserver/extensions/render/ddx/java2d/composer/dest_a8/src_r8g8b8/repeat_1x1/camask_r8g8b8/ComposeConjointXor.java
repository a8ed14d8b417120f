/*
 * Rewrites each 8-bit alpha byte of the destination surface inside the clip with a value computed
 * from that byte through two blend factors, fa and fb. compose walks every clip box row by row,
 * keeping a byte index into the destination and an int index into the mask in step, and stores the
 * clamped result back in place.
 */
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

public class ComposeConjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        super();

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get [surface] dest data
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast expects one byte per destination pixel, so dstStride counts bytes and also
        // pixels.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // get the mask data
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken to lie exactly width ints apart in the backing array.
        int maskStride = maskImage.getWidth();

        // get the clip region (using drawable extents if unspecified clip)
        if (dstClipOnSurface == null) {
            // With no clip given, the whole drawable extents are composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // for each box of the clip region
        for (Box box : dstClipOnSurface) {
            // drawable coords of the box
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            // x2 and y2 are exclusive, since the loops below stop before them.
            final int dy2 = box.getY2();

            // for all y:
            for (int y = dy1; y < dy2; y++) {
                // start of dest and mask scanline
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY); with dstY=10, row y=12
                // reads mask row 2.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // for all x: compose into dest
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // read dest alpha
                    byte dv = dstRawStorage[dstix];

                    // read mask
                    int mv = maskRawStorage[maskix];

                    // a8, conjoint xor math
                    int fa;
                    {
                        fa = 0x000000ff;
                        // Masking with 0xff turns the signed byte into 0..255, and multiplying
                        // then dividing by 255 leaves fa equal to that alpha, so fa ends as 255
                        // minus it.
                        fa = (dv & 0x000000ff) * fa / 255;
                        fa = (fa > 0xff) ? 0 : 0x000000ff - fa;
                    }

                    int fb;
                    {
                        fb = dv & 0x000000ff;
                        // 65025 divided by any alpha below 255 is above 255, and alpha 0 maps to
                        // MAX_VALUE, so for every input alpha fb ends at 0; alpha 100 gives 650,
                        // then 0.
                        fb = (fb == 0) ? Integer.MAX_VALUE : (255 * 255) / fb;
                        fb = (fb > 0xff) ? 0 : 0x000000ff - fb;
                    }

                    // The +127 rounds the division; for alpha 100: (255*155 + 100*0 + 127)/255 =
                    // 155.
                    int da = (255 * fa + (dv & 0x000000ff) * fb + 127) / 255;

                    // kill overflow from muls
                    da = da > 0xff ? 0xff : da;

                    // store dest alpha
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
