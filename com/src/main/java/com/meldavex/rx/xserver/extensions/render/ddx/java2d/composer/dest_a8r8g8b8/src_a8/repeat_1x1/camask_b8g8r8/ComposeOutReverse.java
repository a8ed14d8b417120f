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
public class ComposeOutReverse implements IComposer {

    /**
     * Packed per-channel coverage mask. Red is in the low byte, green in bits 8–15 and blue in
     * bits 16–23 (b8g8r8).
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    // Composites through the component-alpha mask over every box of the clip
    // region, or the whole drawable when there is no clip.

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The 1x1 source holds one alpha byte for every pixel.
        byte sv = ((byte[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        // getData copies the mask raster each time compose runs.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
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
                // The mask is indexed relative to (dstX, dstY), and clip boxes must lie within it.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;

                    // fbA is the inverse source alpha; an opaque source writes (a*0+127)/255 = 0.
                    fbA = 255 - (sv & 0xff);
                    // The factor is the inverted source alpha times mask channel. sv 255 and mask
                    // red 64 give 191, and destination red 200 then becomes (38200+127)/255 = 150.
                    fbR = 255 - ((sv & 0xff) * (mv & 0xff) + 127) / 255;
                    fbG = 255 - ((sv & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255;
                    fbB = 255 - ((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255;

                    int da;
                    int dr;
                    int dg;
                    int db;

                    da = ((dv >>> 24) * fbA + 127) / 255;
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
