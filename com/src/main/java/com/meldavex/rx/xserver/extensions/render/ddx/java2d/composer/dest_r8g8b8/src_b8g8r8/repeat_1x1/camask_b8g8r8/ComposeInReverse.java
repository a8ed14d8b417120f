/*
 * Scales each channel of an integer destination surface by the matching byte of a per-channel mask
 * image, over each clip box; the source picture is not read. The mask's low byte scales
 * destination bits 16-23, its next byte bits 8-15, and its bits 16-23 the low byte. Mask pixel
 * (0,0) lines up with destination (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast needs an int-backed mask raster, and rows are indexed with the image width as
        // stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                    RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Clip boxes must lie inside the mask placed at (dstX, dstY), or this index falls
                // outside the row or the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbR, fbG, fbB;

                    fbR = (mv & 0xFF);
                    fbG = ((mv >>> 8) & 0xFF);
                    fbB = ((mv >>> 16) & 0xFF);

                    // d * m + 127 over 255 rounds to nearest. For example, d 200 and m 128 give
                    // 25727 / 255 = 100; m 255 keeps d and m 0 gives 0.
                    int dr = (((dv >>> 16) & 0xFF) * fbR +                                   127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG +                                    127) / 255;
                    int db = ((dv & 0xFF) * fbB +                                            127) / 255;

                    // The top byte of the destination pixel is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                    // Destination and mask indices move right together, one int per pixel.
                    dstix ++;
                    maskix ++;
                }
            }
        }

    }
}
