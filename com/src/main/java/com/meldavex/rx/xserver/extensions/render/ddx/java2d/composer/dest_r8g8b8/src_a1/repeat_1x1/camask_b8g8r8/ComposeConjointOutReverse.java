/*
 * Darkens each pixel of a 24-bit destination inside a clip region by per-channel factors built
 * from a mask image and the alpha bit of a one-pixel source. compose reads the destination's int
 * storage, the mask data and the source pixel, then walks each clip box row by row and rewrites
 * pixels in place. The mask origin sits at (dstX, dstY) on the surface, so every clip box must
 * fall inside both the surface and the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Composer for a 24-bit destination with a per-channel mask whose low byte feeds red. Each
 * destination channel is scaled by 255 minus the source bit times the matching mask channel.
 */
public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the raster, and the cast needs a mask backed by int data; the
        // mask's rows are read as width ints apart.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
        // channel's source alpha is sv times its mask channel.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are surface coordinates minus (dstX, dstY): with dstX 10, dstY
                // 5 and a box starting at (12, 7), maskix starts at 2 * maskStride + 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = sv * maskRawStorage[maskix];
                    int fbDiv = 0xFF;
                    // For a mask byte m this gives m exactly, so the next step turns it into 255 -
                    // m.
                    int fbR = (fbDiv * (mv & 0xFF)) / 0xFF;
                    int fbG = (fbDiv * ((mv >>> 8) & 0xFF)) / 0xFF;
                    int fbB = (fbDiv * ((mv >>> 16) & 0xFF)) / 0xFF;
                    fbR = fbR > 0xFF ? 0x0 : 0xFF - fbR;
                    fbG = fbG > 0xFF ? 0x0 : 0xFF - fbG;
                    fbB = fbB > 0xFF ? 0x0 : 0xFF - fbB;

                    // Adding 127 before dividing by 255 rounds to nearest: d 200 and m 51 give a
                    // factor of 204, and (200 * 204 + 127) / 255 = 160.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / fbDiv;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / fbDiv;
                    int db = (((dv & 0xFF) * fbB) + 0x7F) / fbDiv;

                    //RGB storage
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
