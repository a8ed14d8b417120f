package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

// src_format = a8
// dst_format = a8r8g8b8
public class ComposeOver implements IComposer {

    /**
     * Packed per-channel coverage mask. Red is in bits 0–7, green in 8–15 and blue in 16–23
     * (b8g8r8).
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    // Composites the 1x1 source through the component-alpha mask over every
    // box of the clip region, or the whole drawable when there is no clip.

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte srcRawStorage[] = (byte[])srcBuffer.getRawStorage();
        // The repeat_1x1 source holds one pixel, and this byte is reused for every destination
        // pixel.
        byte sv = srcRawStorage[0];

        // getData copies the whole mask raster on each call.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is offset by (dstX, dstY) from the destination. Every clip box must
                // fall inside it.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;

                    // fbA is the inverse source alpha, so da is the source alpha plus the
                    // destination alpha scaled by it.
                    fbA = 255 - (sv & 0xff);
                    fbR = 255 - ((sv & 0xff) * (mv & 0xff) + 127) / 255;
                    fbG = 255 - ((sv & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255;
                    fbB = 255 - ((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255;

                    int da;
                    int dr;
                    int dg;
                    int db;

                    // & 0xff turns the signed byte -1 into 255 rather than -1.
                    da = ((255 * (sv & 0xff)) + ((dv >>> 24) * fbA) + 127) / 255;
                    if (da > 255) da = 255;
                    // The a8 source carries no colour, so the colour channels are only the
                    // destination scaled by the inverse of source alpha times mask.
                    dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    db = ((dv & 0xff) * fbB + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
