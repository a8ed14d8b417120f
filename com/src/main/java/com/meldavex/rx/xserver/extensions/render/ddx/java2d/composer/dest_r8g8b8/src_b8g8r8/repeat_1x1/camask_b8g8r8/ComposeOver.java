/*
 * Blends one source pixel, read once from the first element of the source storage, into an integer
 * destination surface over each clip box in surface coordinates. Mask pixel (0,0) lines up with
 * destination (dstX, dstY). The source and mask low bytes both pair with destination bits 16-23,
 * and their bits 16-23 pair with its low byte. The packed result is written back in place with its
 * top byte cleared.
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

/**
 * Lays one source pixel over the destination with a per-channel mask. The source, weighted by the
 * mask byte, is added to the destination scaled by 255 minus the mask byte.
 */
public class ComposeOver implements IComposer {

    /**
     * Read as a packed int raster; it must cover the clip boxes shifted by (-dstX, -dstY).
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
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
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The same packed source value is used for every destination pixel.
        int sv = srcRawStorage[0];

        // The cast needs an int-backed raster, and the image width is used as the row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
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
                // dstix uses the surface stride and maskix the mask width; both start at the box's
                // left edge on this row.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbR, fbG, fbB;

                    fbR = (255 - (mv & 0xFF));
                    fbG = (255 - ((mv >>> 8) & 0xFF));
                    fbB = (255 - ((mv >>> 16) & 0xFF));

                    // The low bytes of source and mask go with destination bits 16-23. The source
                    // term is weighted by the mask byte.
                    int dr = ((mv & 0xFF) * (sv & 0xFF) +
                              ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    // The two weights add up to 255, so the clamp only guards the sum.
                    if(dr > 255) dr = 255;
                    // Trace for one channel: mask 128 gives fb 127. With source 255 and
                    // destination 0, the sum is 32640 + 0 + 127 = 32767, and 32767 / 255 = 128.
                    int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) +
                              ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if(dg > 255) dg = 255;
                    int db = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) +
                              (dv & 0xFF) * fbB + 127) / 255;
                    if(db > 255) db = 255;

                    // The top byte of the destination pixel is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                    // Both indices advance together, one pixel per step.
                    dstix ++;
                    maskix ++;
                }
            }
        }

    }
}
