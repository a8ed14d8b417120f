/*
 * Blends a single source pixel into an integer destination surface through a per-channel mask
 * image, one clip box at a time. compose reads the source storage once, then visits each pixel of
 * each clip box in surface coordinates and takes the mask pixel offset by dstX and dstY. Each
 * channel mixes the source byte by a weight fa and the destination byte by a weight fb, both
 * derived from the mask byte. The result is stored in place with its top byte cleared.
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

public class ComposeDisjointXor implements IComposer {

    /**
     * Mask pixel (0,0) lines up with destination (dstX, dstY). Its low byte pairs with destination
     * bits 16-23 and its bits 16-23 with the low byte.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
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

        // Only element 0 of the source is read, so every destination pixel is mixed with the same
        // packed value. Its low byte pairs with destination bits 16-23.
        int sv = srcRawStorage[0];

        // The cast needs an int-backed mask raster. Indexing treats each mask row as exactly the
        // image width in ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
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
                // Box coordinates are surface coordinates with x2 and y2 exclusive. The mask index
                // subtracts the destination origin, so boxes must fall inside the mask placed at
                // (dstX, dstY), or the index leaves the row or the array.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faR,  faG,  faB;
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;

                    // A mask byte of 0 skips the division and takes the int maximum, which the
                    // clamp below cuts to 255. Any other byte gives 0 divided by it, which is 0.
                    faR = faDivR == 0 ? 0x7FFFFFFF : 0 / faDivR; // leave at integer max
                    faG = faDivG == 0 ? 0x7FFFFFFF : 0 / faDivG;
                    faB = faDivB == 0 ? 0x7FFFFFFF : 0 / faDivB;

                    // Trace: mask 0 gives 255 here, then 255 * 0 / 255 = 0 after weighting; mask
                    // 64 gives 0, then 0 * 64 / 255 = 0.
                    if(faR > 255) faR = 255;
                    if(faG > 255) faG = 255;
                    if(faB > 255) faB = 255;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    int fbR, fbG, fbB;
                    // 255 * (255 - m) / 255 divides exactly, so fb is 255 minus the mask byte, in
                    // 0..255; mask 64 gives 191.
                    fbR = (255 * (255 - (mv & 0xFF))) / 255;
                    fbG = (255 * (255 - ((mv >>> 8) & 0xFF))) / 255;
                    fbB = (255 * (255 - ((mv >>> 16) & 0xFF))) / 255;
                    if(fbR > 255) fbR = 255;
                    if(fbG > 255) fbG = 255;
                    if(fbB > 255) fbB = 255;

                    // Adding 127 before dividing by 255 rounds to nearest. With fa 0, destination
                    // 200 and fb 191: 38200 + 127 = 38327, and 38327 / 255 = 150.
                    int dr = ((sv & 0xFF) * faR +
                              ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    // Mask 0 makes fb 255 and weights fa down to 0, so the destination is kept.
                    if(dr > 255) dr = 255;
                    int dg = (((sv >>> 8) & 0xFF) * faG +
                              ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if(dg > 255) dg = 255;
                    int db = (((sv >>> 16) & 0xFF) * faB +
                              (dv & 0xFF) * fbB + 127) / 255;
                    if(db > 255) db = 255;

                    // Channels are repacked at bits 16, 8 and 0, so the top byte of the
                    // destination pixel is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                    // Both indices advance one pixel in step, and each row recomputes them from
                    // the box's left edge.
                    dstix ++;
                    maskix ++;
                }
            }
        }

    }
}
