/*
 * Scales each destination pixel inside the clip by the inverse of a per-channel mask whose
 * top-left corner sits at (dstX, dstY); the source picture is never read. The mask image, fixed at
 * construction, is the only state. Each compose call reads, scales and rewrites destination ints
 * in place, box by box and row by row, with the mask index advancing in step with the destination
 * index.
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

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData hands back a copy of the mask raster, which is then read with the image width as
        // row stride.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + (dx1);
                // Mask and destination share coordinates offset by (dstX, dstY), so every clip box
                // must lie within the mask rectangle.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    int dstPixel = dstRawStorage[dstIndex];

                    int maskPixel = maskRawStorage[maskIndex];
                    int fbDiv = 255;
                    // 255 * m / 255 is exactly m, so after the next step each factor is 255 - m,
                    // between 0 and 255.
                    int fbR = (fbDiv * (maskPixel & 0xFF)) / 255;
                    int fbG = (fbDiv * ((maskPixel >>> 8) & 0xFF)) / 255;
                    int fbB = (fbDiv * ((maskPixel >>> 16) & 0xFF)) / 255;

                    fbR = fbR > 255 ? 0 : (255 - fbR);
                    fbG = fbG > 255 ? 0 : (255 - fbG);
                    fbB = fbB > 255 ? 0 : (255 - fbB);

                    // Mask 0 keeps the channel: (200 * 255 + 127) / 255 = 200. Mask 128 with dst
                    // 200 gives (200 * 127 + 127) / 255 = 100, and mask 255 gives 0.
                    int dr = (((dstPixel & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dstPixel >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = ((((dstPixel >>> 16) & 0xFF) * fbB) + 127) / 255;

                    // Channels keep their byte positions, and the top byte is written as zero.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
