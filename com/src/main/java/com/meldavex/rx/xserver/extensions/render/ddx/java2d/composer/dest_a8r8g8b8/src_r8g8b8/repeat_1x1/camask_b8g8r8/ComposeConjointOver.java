/*
 * Composes one source colour, read from element 0 of the source storage, through a per-channel
 * b8g8r8 mask onto an a8r8g8b8 surface in place. srcX and srcY do not shift that colour. compose
 * fetches the destination, source and mask storage once. It then walks each clip box row by row,
 * with destination and mask indices advancing together. Each result overwrites its destination
 * pixel, and the alpha channel always comes out as 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Adds the source colour scaled by the mask to the destination colour scaled by max(0, 255 - 255 *
 * mask / destination alpha). Each channel is clamped at 255.
 */
public class ComposeConjointOver implements IComposer {
    /**
     * Per-channel mask, read as DataBufferInt storage with its width as row stride. It must be
     * int-packed without row padding and must cover each clip box shifted by dstX and dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX, int srcY,
            int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // This single source value is reused for every pixel composed.
        int sv = srcRawStorage[0];

        // getData returns a copy of the raster, so mask values are a snapshot taken at call time.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip composes over the whole drawable extent of the destination.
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
                // Surface pixel (x, y) reads mask pixel (x - dstX, y - dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Zero destination alpha gives the Integer.MAX_VALUE sentinel, which becomes
                    // factor 0 below, so only the masked source reaches such a pixel.
                    int fbDiv = dv >>> 24;
                    // 255*255/alpha is 255 at alpha 255 and larger for any smaller non-zero alpha,
                    // so after the next block fbA is always 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * 255 / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;

                    fbA = fbA > 0xff ? 0x0 : 0xff - fbA;
                    fbR = fbR > 0xff ? 0x0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0x0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0x0 : 0xff - fbB;

                    // With fbA always 0, this is (65025 + 0 + 127) / 255 = 255, so the written
                    // alpha is 255 on every pixel.
                    int da = (255 * 255 + (((dv >>> 24) * fbA) + 255 / 2)) / 255;
                    da = da > 255 ? 255 : da;

                    // Example: mask red 64 and destination alpha 128 give fbR = 255 - 127 = 128.
                    // Source red 100 and destination red 200 then give (6400 + 25600 + 127) / 255
                    // = 125.
                    int dr = (((mv & 0xff) * ((sv >>> 16) & 0xff))
                            + ((((dv >>> 16) & 0xff) * fbR) + 255 / 2)) / 255;
                    // The masked source term plus any destination term can pass 255, hence the
                    // clamp.
                    dr = dr > 255 ? 255 : dr;

                    // Green pairs the mask's middle byte with the source's middle byte; the two
                    // products are summed before one rounded divide.
                    int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff))
                            + ((((dv >>> 8) & 0xff) * fbG) + 255 / 2)) / 255;
                    dg = dg > 255 ? 255 : dg;

                    // Blue pairs the mask's high byte with the source's low byte, because the mask
                    // stores blue at bits 16..23 and the source at bits 0..7.
                    int db = ((((mv >>> 16) & 0xff) * (sv & 0xff))
                            + (((dv & 0xff) * fbB) + 255 / 2)) / 255;
                    db = db > 255 ? 255 : db;

                    // The packed result overwrites the destination pixel before both indices step
                    // to the next column.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
