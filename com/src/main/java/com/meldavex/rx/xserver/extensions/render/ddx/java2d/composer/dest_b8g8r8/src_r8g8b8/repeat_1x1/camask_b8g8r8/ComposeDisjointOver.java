/*
 * Blends one source colour over a destination surface through a per-channel mask, writing each
 * result back in place. The compose method reads the first source entry, walks every box of the
 * clip region row by row, and pairs each destination pixel with the mask pixel offset by dstX and
 * dstY. Each channel mixes source and destination in proportion to its mask channel, so mask 0
 * keeps the destination and mask 0xff takes the source.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * This class implements the disjoint OVER (REPEAT_1x1) operator of
 * Porter-Duff compositing (as used in X RENDER protocol).
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The first source entry is the single colour for every pixel, with its dr channel in bits
        // 16 to 23.
        int sv = srcRawStorage[0];

        // getData copies the mask raster; the cast requires an int-backed mask image.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstix;
        int maskix;
        int dv, mv;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                dstix = y*dstStride + dx1;
                // Destination pixel (x, y) reads mask pixel (x-dstX, y-dstY), so every clip box
                // must map inside the mask.
                maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    int fbDiv = 0xff;
                    // The destination weight is 0xff minus the mask channel, while the source
                    // below is weighted by the mask channel.
                    int fbR = 0xff * (0xff-((mv & 0xff)))/fbDiv;
                    int fbG = 0xff * (0xff-((mv >>> 8) & 0xff))/fbDiv;
                    int fbB = 0xff * (0xff-((mv >>> 16) & 0xff))/fbDiv;
                    // 0xff minus a mask byte never exceeds 0xff, so these clamps leave the value
                    // unchanged.
                    if (fbR > 0xff) fbR = 0xff;
                    if (fbG > 0xff) fbG = 0xff;
                    if (fbB > 0xff) fbB = 0xff;

                    // The weights sum to 0xff: source 255, destination 255 and mask 0 give
                    // (0+65025+127)/255 = 255. The clamp keeps each channel from spilling into the
                    // next.
                    int dr = ((mv & 0xff) * (sv >>> 16 & 0xff) + ((dv & 0xff) * fbR) + 0x7f) / 0xff;
                    if (dr > 0xff)  dr = 0xff;
                    // Source 255, destination 0 and mask 128 give (32640+0+127)/255 = 128, an even
                    // mix rounded to nearest.
                    int dg = ((mv >>> 8 & 0xff) * (sv >>> 8 & 0xff) + (dv >>> 8 & 0xff) * fbG + 0x7f) / 0xff;
                    if (dg > 0xff)  dg = 0xff;
                    int db = ((mv >>> 16 & 0xff) * (sv & 0xff) + (dv >>> 16 & 0xff) * fbB + 0x7f) / 0xff;
                    if (db > 0xff)  db = 0xff;

                    // Packs in the destination layout, dr in the low byte and db in bits 16 to 23.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++dstix; ++maskix;
                }
            }
        }
    }
}
