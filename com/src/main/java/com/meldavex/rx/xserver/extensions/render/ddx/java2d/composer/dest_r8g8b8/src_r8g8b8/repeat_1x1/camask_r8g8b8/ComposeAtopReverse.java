/*
 * Multiplies each destination pixel, channel by channel, by the matching channel of a
 * component-alpha mask and writes the product back; the source picture is never read. compose
 * takes the destination's int storage and a copy of the mask's int pixels, then walks every box of
 * the clip region, or of the drawable's extents when no clip is given.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * PictOpAtopReverse
 * Dc = Am Cd */
public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the mask raster, and the cast needs an int-backed image with
        // one int per pixel.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // We have to treat destination as exact if the clip is null...
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so each clip box must
                // lie inside the mask placed there, or the index leaves the mask array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbR = ((mv >>> 16) & 0x000000ff);
                    int fbG = ((mv >>> 8) & 0x000000ff);
                    int fbB = (mv & 0x000000ff);

                    // For example, d = 200 and m = 128 give (25600 + 127) / 255 = 100. A mask of
                    // 255 leaves d unchanged and a mask of 0 gives 0.
                    int dr = (((dv >>> 16) & 0x000000ff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0x000000ff) * fbG + 127) / 255;
                    int db = (((dv) & 0x000000ff) * fbB + 127) / 255;

                    // The packed value has no top byte, so bits above red in the old pixel are
                    // cleared.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }

    }
}
