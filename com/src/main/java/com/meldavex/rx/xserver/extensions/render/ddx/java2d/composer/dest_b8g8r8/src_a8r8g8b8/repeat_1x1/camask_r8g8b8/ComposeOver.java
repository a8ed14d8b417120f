/*
 * Composites one source pixel over a 24-bit destination through a per-channel mask. compose takes
 * the colour from the first word of the source buffer and builds the drawable's full region when
 * no clip is passed. It then walks each clip box row by row, with the mask index and the
 * destination index advancing together. Each channel keeps the destination scaled by Fb, adds the
 * mask-weighted source channel, and is clamped and packed back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask word 0 lines up with destination pixel (dstX, dstY), so the mask has to
                // cover every clip pixel once it is offset by that origin.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                for (int x=dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The destination keeps 255 minus the mask channel times the source alpha.
                    int fbR = (255 - (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255));
                    int fbG = (255 - (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255));
                    int fbB = (255 - (((sv >>> 24) * ((mv) & 0xff) + 127) / 255));

                    // The source channel enters weighted by the mask, so mask 0 keeps the
                    // destination. Mask 255 under an opaque source yields the source channel alone.
                    int dr = (((((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff)) + (((dv) & 0xff) * fbR) + 127) / 255);
                    // The sum can pass 255 when a source channel is larger than its alpha: red
                    // 255, alpha 0 and mask 255 give Fb 255 and 255 + d before this clamp.
                    if (dr > 255) { dr = 255; }
                    int dg = (((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG) + 127) / 255);
                    if (dg > 255) { dg = 255; }
                    int db = ((((mv & 0xff) * ((sv) & 0xff)) + (((dv >>> 16) & 0xff) * fbB) + 127) / 255);
                    if (db > 255) { db = 255; }

                    // Blue is packed into bits 16 to 23 and red into the low byte, matching the
                    // destination's reversed order, and the top byte stays zero.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }
}
