/*
 * Composites one source pixel through a per-channel mask onto a 32-bit ARGB destination buffer in
 * place, using the over operator. compose reads source pixel 0 once and walks each destination
 * clip box row by row, reading the mask relative to dstX/dstY. Each colour channel becomes the
 * mask-weighted source plus the dest weighted by 255 minus the mask, rounded to nearest. Output
 * alpha is always 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * <src> <mask> <dest>
 *
 * A: FbGen(srca, dsta, FbOverOp) R: FbGen(srcr, dstr, FbOverOp) G: FbGen(srcg, dstg, FbOverOp) B: FbGen(srcb, dstb,
 * FbOverOp)
 */
public class ComposeOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the surface and buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Only source pixel 0 is read, and it is used for every destination pixel; its alpha byte
        // is ignored.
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
                // Mask index 0 corresponds to destination pixel (dstX, dstY), and the mask stride
                // is its width. Clip boxes must stay inside the mask at that offset.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The alpha factor is 0. Each colour factor is the complement of its mask
                    // byte, so source and dest weights always add up to 255.
                    int fbA = 0x00, fbR = 0xFF - (mv >>> 16 & 0xFF), fbG = 0xFF - (mv >>> 8 & 0xFF), fbB = 0xFF - (mv & 0xFF);

                    int da, dr, dg, db;

                    // With fbA 0, this is (65025 + 127)/255 = 255 for every pixel.
                    da = ((255 * 255) + ((dv >>> 24) * fbA) + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }

                    // The source is weighted by the mask channel, and dest by 255 minus the mask channel. E.g.
                    // src 100, dest 200 and mask 0 give 51127/255 = 200.
                    dr = ((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    // Mask 255 yields the source byte exactly, since (255*s + 127)/255 = s.
                    // Example: mask 128, source 100, dest 200 give (12800 + 25400 + 127)/255 =
                    // 150.
                    db = (((mv & 0xFF) * (sv & 0xFF)) + ((dv & 0xFF) * fbB) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
