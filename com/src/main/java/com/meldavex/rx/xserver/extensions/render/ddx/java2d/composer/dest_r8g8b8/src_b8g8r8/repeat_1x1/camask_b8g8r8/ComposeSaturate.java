/*
 * Writes back each destination channel of an integer surface, over each clip box, as the source
 * channel times a factor plus 255 times the destination channel, divided by 255 with rounding. The
 * source value is read once from element 0 of the source storage, and mask pixel (0,0) lines up
 * with destination (dstX, dstY). Each factor comes from a mask byte in two steps: a division with
 * a zero-byte case, then a weighting by the same byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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
 * Adds one source pixel, weighted by the mask, into the destination only through mask channels
 * that are 0, where the weight is 0, so every channel keeps the destination value.
 */
public class ComposeSaturate implements IComposer {

    /**
     * Packed int raster whose pixel (0,0) sits at destination (dstX, dstY). Its low byte pairs
     * with destination bits 16-23.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // Only this one source value is used for all destination pixels. Its low byte pairs with
        // destination bits 16-23.
        int sv = srcRawStorage[0];

        // The mask must be int-backed; its width doubles as the row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface =
                    RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index subtracts the destination origin, so clip boxes must lie inside
                // the mask placed at (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faR,  faG,  faB;
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;

                    // Mask 0 skips the division and takes the int maximum; any other byte divides
                    // 0 by it and gets 0. The clamp below then gives 255 or 0.
                    faR = faDivR == 0 ? 0x7FFFFFFF : 0 / faDivR; // leave at integer max
                    faG = faDivG == 0 ? 0x7FFFFFFF : 0 / faDivG;
                    faB = faDivB == 0 ? 0x7FFFFFFF : 0 / faDivB;

                    // Trace: mask 0 gives 255 after the clamp, then 255 * 0 / 255 = 0 after
                    // weighting; mask 200 gives 0 and stays 0.
                    if(faR > 255) faR = 255;
                    if(faG > 255) faG = 255;
                    if(faB > 255) faB = 255;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // With the factor at 0, a channel comes out as (255 * d + 127) / 255, which is
                    // d; destination 100 gives 25627 / 255 = 100.
                    int dr = (((sv & 0xFF) * faR +
                               255 * ((dv >>> 16) & 0xFF) + 127) / 255);
                    // With mask 0 the factor is weighted down to 0 as well, so the destination is
                    // kept.
                    if(dr > 255) dr = 255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG +
                               255 * ((dv >>> 8) & 0xFF) + 127) / 255);
                    if(dg > 255) dg = 255;
                    int db = ((((sv >>> 16) & 0xFF) * faB +
                               255 * (dv & 0xFF) + 127) / 255);
                    if(db > 255) db = 255;


                    // Repacking at bits 16, 8 and 0 writes the top byte as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                    // Destination and mask indices step right together.
                    dstix ++;
                    maskix ++;
                }
            }
        }

    }

}
