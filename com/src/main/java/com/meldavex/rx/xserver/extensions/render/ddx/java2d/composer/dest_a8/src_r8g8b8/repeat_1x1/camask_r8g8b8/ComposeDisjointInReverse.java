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
 * Disjoint in reverse into an 8-bit alpha destination, where the stored alpha equals the old one.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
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
        // The mask is read as packed ints, width per row, so its buffer must be a DataBufferInt.
        int maskStride = maskImage.getWidth();

        // get the clip region (using drawable extents if unspecified clip)
        if (dstClipOnSurface == null) {
            // A null clip means the drawable's full extents.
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
                // The mask origin is at (dstX, dstY), so clip boxes must lie inside the mask.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // for all x: compose into dest
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // read dest alpha
                    byte dv = dstRawStorage[dstix];

                    // read mask
                    int mv = maskRawStorage[maskix];

                    // a8, disjoint in reverse math
                    int fb;
                    {
                        fb = dv & 0x000000ff;
                        // Zero dv takes MAX_VALUE and ends as 0; any other dv gives 0 and then
                        // 255.
                        fb = fb == 0 ? Integer.MAX_VALUE : (0 * 255) / fb;
                        fb = (fb > 0xff) ? 0 : 0x000000ff - fb;
                    }

                    // dv 0 gives 127 / 255 = 0, and dv 100 gives (25500 + 127) / 255 = 100, so the
                    // result stays within 0 to 255.
                    int da = ((dv & 0x000000ff) * fb + 127) / 255;

                    // store dest alpha
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
