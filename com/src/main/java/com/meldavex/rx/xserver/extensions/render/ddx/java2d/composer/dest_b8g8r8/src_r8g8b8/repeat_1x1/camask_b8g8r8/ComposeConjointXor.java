/*
 * Composes a single source colour with the destination inside the clip, weighting both by factors
 * taken from a per-channel mask image whose top-left corner sits at (dstX, dstY). The mask image,
 * fixed at construction, is the only state. Each compose call reads the source pixel once, then
 * reads and rewrites destination ints box by box and row by row. The source factor is 0 for every
 * mask byte and the destination factor is 255 minus the mask byte. So each written channel is the
 * destination channel scaled by the inverse of the mask coverage.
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

public class ComposeConjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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

        // getData gives a copy of the mask raster, which is read here with the image width as row
        // stride.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A missing clip becomes one region over the whole drawable extent.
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
                // The mask is addressed relative to (dstX, dstY), so each clip box must lie inside
                // the mask rectangle or the index runs negative or onto another row.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dstPixel = dstRawStorage[dstIndex];

                    int maskPixel = maskRawStorage[maskIndex];
                    int faDivR = maskPixel & 0xFF;
                    int faDivG = (maskPixel >>> 8) & 0xFF;
                    int faDivB = (maskPixel >>> 16) & 0xFF;


                    // Mask 0 yields MAX_VALUE, mask 1 to 254 yields 65025 / m, which is at least
                    // 256, and mask 255 yields exactly 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    // Values above 255 drop to 0 and 255 becomes 255 - 255 = 0, so the source
                    // factor is 0 for all mask bytes.
                    faR = faR > 255 ? 0 : (255 - faR);
                    faG = faG > 255 ? 0 : (255 - faG);
                    faB = faB > 255 ? 0 : (255 - faB);

                    int fbDiv = 255;
                    // 255 * m / 255 leaves m, and the next step turns it into 255 - m.
                    int fbR = (fbDiv * (maskPixel & 0xFF)) / 255;
                    int fbG = (fbDiv * ((maskPixel >>> 8) & 0xFF)) / 255;
                    int fbB = (fbDiv * ((maskPixel >>> 16) & 0xFF)) / 255;

                    fbR = fbR > 255 ? 0 : (255 - fbR);
                    fbG = fbG > 255 ? 0 : (255 - fbG);
                    fbB = fbB > 255 ? 0 : (255 - fbB);

                    // With the source term at 0, dst 200 and mask 128 give (0 + 200 * 127 + 127) /
                    // 255 = 100; mask 0 keeps 200 and mask 255 gives 0.
                    int dr = (((srcPixel >>> 16) & 0xFF) * faR) + ((dstPixel & 0xFF) * fbR) + 127;
                    dr /= 255;
                    dr = dr > 255 ? 255 : dr;
                    int dg = (((srcPixel >>> 8) & 0xFF) * faG) + (((dstPixel >>> 8) & 0xFF) * fbG) + 127;
                    dg /= 255;
                    dg = dg > 255 ? 255 : dg;
                    int db = (((srcPixel & 0xFF) * faB)) + ((((dstPixel >>> 16) & 0xFF) * fbB)) + 127;
                    db /= 255;
                    db = db > 255 ? 255 : db;


                    // The low byte receives the channel read from the destination's low byte, and
                    // the top byte is zeroed.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
