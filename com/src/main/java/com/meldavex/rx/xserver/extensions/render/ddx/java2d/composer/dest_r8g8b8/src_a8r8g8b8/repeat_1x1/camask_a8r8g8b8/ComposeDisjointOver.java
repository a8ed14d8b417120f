/*
 * Works in place over each box of the clip, or over the drawable's whole extent when no clip is
 * given. Only the first source pixel is read, and the mask's pixel (0, 0) sits under destination
 * (dstX, dstY). Per channel, the mask-weighted source and the weighted destination are summed,
 * rounded by adding 127 before dividing by 255, and clamped to a byte. The word is written back
 * with a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds one source colour, weighted by each mask channel, to an r8g8b8 destination weighted by the
 * inverse of each mask channel times the source alpha.
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Read through its int data buffer with a row stride equal to its width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each clip box, shifted by (dstX, dstY), must lie inside the mask or the mask array access
     * fails.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Its colour channels are weighted only by the mask in the sums below; its alpha only
        // lowers the destination weight.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Destination and mask indices advance together one int per column; the
                // destination stride counts ints.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = 255;
                    // Equals 255 - sa * m / 255; the clamp below never changes it.
                    int fbR = (255 * (255 - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255)) / 255;
                    int fbG = (255 * (255 - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255)) / 255;
                    int fbB = (255 * (255 - (sv >>> 24) * (mv & 0xff) / 255)) / 255;
                    fbR = (fbR > 255 ? 255 : fbR);
                    fbG = (fbG > 255 ? 255 : fbG);
                    fbB = (fbB > 255 ? 255 : fbB);

                    // The source is weighted by the mask channel: source 255, destination 255,
                    // mask 0 gives (0 + 65025 + 127) / 255 = 255. The clamp keeps each channel
                    // within a byte.
                    int dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    // This clamp can take effect. A transparent white source over a white
                    // destination under mask 255 gives fb 255 and (65025 + 65025 + 127) / 255 =
                    // 510, which is cut to 255.
                    dr = (dr > 255 ? 255 : dr);

                    int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    dg = (dg > 255 ? 255 : dg);

                    int db = ((mv & 0xff) * (sv & 0xff) + (dv & 0xff) * fbB + 127) / 255;
                    db = (db > 255 ? 255 : db);

                    // The top byte is written as 0, so any destination alpha is cleared.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
