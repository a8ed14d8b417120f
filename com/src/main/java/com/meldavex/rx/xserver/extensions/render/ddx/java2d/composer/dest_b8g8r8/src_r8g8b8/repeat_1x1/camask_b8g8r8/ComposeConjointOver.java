/*
 * Mixes a single source colour into the destination inside the clip. Source and destination are
 * weighted per channel by a mask image whose top-left corner sits at (dstX, dstY) on the
 * destination surface. The mask image set at construction is the only state. Each compose call
 * reads the source pixel once, then walks the clip box by box and row by row, reading and
 * rewriting destination ints in place. The source's bits 16 to 23 are paired with the low byte of
 * both mask and destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Adds the 1x1 source colour scaled by the mask coverage to the destination scaled by the inverse of
 * the mask coverage. Per channel the result is (src * mask + dst * (255 - mask)) / 255, saturated at
 * 255.
 */
public class ComposeConjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The source is a 1x1 repeating picture, so its single pixel is used everywhere.
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        int srcPixel = srcRawStorage[0];

        // getData copies the mask raster, which is then only read; its rows are stepped by the
        // image width.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip is replaced by a region over the whole drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + (dx1);
                // Clip boxes must fall inside the mask rectangle placed at (dstX, dstY); otherwise
                // the index goes negative or lands on another row.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dstPixel = dstRawStorage[dstIndex];

                    int maskPixel = maskRawStorage[maskIndex];
                    int fbDiv = 255;
                    // Multiplying by 255 and dividing by 255 returns the mask byte m unchanged, so
                    // after the next step the destination weight is 255 - m.
                    int fbR = (fbDiv * (maskPixel & 0xFF)) / 255;
                    int fbG = (fbDiv * ((maskPixel >>> 8) & 0xFF)) / 255;
                    int fbB = (fbDiv * ((maskPixel >>> 16) & 0xFF)) / 255;

                    fbR = fbR > 255 ? 0 : (255 - fbR);
                    fbG = fbG > 255 ? 0 : (255 - fbG);
                    fbB = fbB > 255 ? 0 : (255 - fbB);

                    // The source weight is the mask byte, so the masked source value is added. With
                    // src 200, dst 100 and mask 0: (0 + 25500 + 127) / 255 = 100.
                    int dr = (((maskPixel & 0xFF) * ((srcPixel >>> 16) & 0xFF)) + ((dstPixel & 0xFF) * fbR) + 127) / 255;
                    dr = dr > 255 ? 255 : dr;
                    // Green uses bits 8 to 15 of mask, source and destination alike; with mask 255
                    // and source 200 it is (255 * 200 + 0 + 127) / 255 = 200, so full coverage
                    // yields the source.
                    int dg = ((((maskPixel >>> 8) & 0xFF) * ((srcPixel >>> 8) & 0xFF)) + (((dstPixel >>> 8) & 0xFF) * fbG) + 127) / 255;
                    dg = dg > 255 ? 255 : dg;
                    // Blue pairs the mask's bits 16 to 23 with the source's low byte and the
                    // destination's bits 16 to 23.
                    int db = ((((maskPixel >>> 16) & 0xFF) * (srcPixel & 0xFF)) + (((dstPixel >>> 16) & 0xFF) * fbB) + 127) / 255;
                    db = db > 255 ? 255 : db;

                    // Channels are repacked with blue in bits 16 to 23 and a zero top byte.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
