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
 * PictOpAtop
 * Dc = Cs Am + (1 - Am) Cd
 *
 * Cs = c value source
 * Cd = c value dest
 * Am = per-component a value of the mask */
public class ComposeAtop implements IComposer {
    /**
     * Each mask pixel gives red, green and blue as separate per-channel alpha values; its top byte
     * is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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
        int sv = srcRawStorage[0]; // There is only one source pixel for this reduction.

        // BufferedImage.getData returns a copy of the raster, so the mask is read as a snapshot.
        // The cast requires an int-packed mask image.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Rows are indexed with the image width as stride, so mask rows must be packed with no
        // padding.
        int maskStride = maskImage.getWidth();
        // A null clip means the whole drawable extent is composited.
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
                // Mask pixel (0,0) lines up with destination (dstX, dstY). For example, dstX=10,
                // dstY=5, a box starting at (12,7) and maskStride 20 give maskix = 2*20 + 2 = 42.
                // Every clip box must lie inside the mask area, or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The destination weight is 255 minus the mask channel. Mask 0 keeps all of
                    // the destination and mask 255 keeps none of it.
                    int fbR = 255 - ((mv >>> 16) & 0x000000ff);
                    int fbG = 255 - ((mv >>> 8) & 0x000000ff);
                    int fbB = 255 - (mv & 0x000000ff);

                    // Adding 127 before dividing by 255 rounds to nearest. The source term is
                    // weighted by the mask, so the sum stays within 255. For example, source 128,
                    // dest 200 and mask 64 give (8192 + 38200 + 127) / 255 = 182.
                    int dr = ((((mv >>> 16) & 0x000000ff) * ((sv >>> 16) & 0x000000ff) + ((dv >>> 16) & 0x000000ff) * fbR + 127) / 255);
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = ((((mv >>> 8) & 0x000000ff) * ((sv >>> 8) & 0x000000ff) + ((dv >>> 8) & 0x000000ff) * fbG + 127) / 255);
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((mv & 0x000000ff) * (sv & 0x000000ff) + (dv & 0x000000ff) * fbB + 127) / 255);
                    if (db > 255) {
                        db = 255;
                    }

                    // Only RGB is rebuilt, so the top byte of the destination pixel is always
                    // written as zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
