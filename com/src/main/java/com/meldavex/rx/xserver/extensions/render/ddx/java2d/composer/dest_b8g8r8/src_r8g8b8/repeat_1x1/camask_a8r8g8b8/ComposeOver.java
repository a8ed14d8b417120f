/*
 * Blends one constant source colour into a B8G8R8 destination through a per-channel mask, in
 * place, box by box over the clip. compose pulls the destination ints and stride from the
 * destination drawable's buffer. It reads the source colour from element 0 of the source storage,
 * and the mask from maskImage, aligned so that its origin falls at (dstX, dstY). Each row advances
 * the destination and mask indices together, one int per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds a one-pixel source weighted by each mask channel to the destination after scaling the
 * destination by the inverse of each mask channel.
 */
public class ComposeOver implements IComposer {
    /**
     * Read again on every call through getData, which copies the raster. It must use a
     * DataBufferInt, or the cast fails.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source's red sits in bits 16 to 23, unlike the destination's red, which is in the
        // low byte.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, every pixel of the drawable extent is composed.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // Both indices count ints. The mask offset subtracts (dstX, dstY), so clip boxes
                // must stay within the mask's placed area.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for(int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // per channel: s * m + (1 - m) * d, clamped to 255
                    int fbR = 255 - ((mv >>> 16) & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - ((mv) & 0xFF);


                    // Source red pairs with the destination's low byte. For example, s = 100, d =
                    // 200 and m = 128 give fb = 127 and (12800 + 25400 + 127) / 255 = 150. With m
                    // = 0 the result is d.
                    int dr = ((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF)) + ((dv & 0xFF) * fbR) + 127) / 255;
                    if(dr > 255) dr = 255;

                    // Green uses bits 8 to 15 in the mask, the source and the destination alike.
                    int dg = ((((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if(dg > 255) dg = 255;

                    // Blue pairs source bits 0 to 7 with destination bits 16 to 23.
                    int db = ((((mv) & 0xFF) * ((sv) & 0xFF)) + (((dv >>> 16) & 0xFF) * fbB) + 127) / 255;
                    if(db > 255) db = 255;

                    // Stored with a zero top byte.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
