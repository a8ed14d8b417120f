/*
 * Multiplies each destination channel of an integer surface by 255 minus the matching mask byte
 * over each clip box, and rounds the result. The source picture is not read, so the output depends
 * only on destination and mask. Mask pixel (0,0) lines up with destination (dstX, dstY); the
 * mask's low byte scales destination bits 16-23, and its bits 16-23 scale the low byte.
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

public class ComposeXor implements IComposer {

    /**
     * Int-backed mask whose rows are indexed with the image width as stride.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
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

        // The cast fails unless the mask raster is int-backed.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip is replaced by the whole drawable extent.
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
                // Clip boxes must fit inside the mask shifted to (dstX, dstY), or this index
                // leaves the row or the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbR, fbG, fbB;

                    // fb is 255 minus the mask byte: mask 0 keeps a channel and mask 255 clears
                    // it.
                    fbR = (255 - (mv & 0xFF));
                    fbG = (255 - ((mv >>> 8) & 0xFF));
                    fbB = (255 - ((mv >>> 16) & 0xFF));

                    // Rounding trace: destination 200 and mask 64 give 200 * 191 + 127 = 38327,
                    // and 38327 / 255 = 150.
                    int dr = (((dv >>> 16) & 0xFF) * fbR +                                   127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG +                                    127) / 255;
                    int db = ((dv & 0xFF) * fbB +                                            127) / 255;

                    // The top byte of the destination pixel is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                    dstix ++;
                    maskix ++;
                }
            }
        }

    }
}
