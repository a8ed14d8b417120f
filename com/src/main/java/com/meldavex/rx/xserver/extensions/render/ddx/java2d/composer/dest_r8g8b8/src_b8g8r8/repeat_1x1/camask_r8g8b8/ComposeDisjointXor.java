/*
 * Composites into a packed 0xRRGGBB integer destination, using a per-channel mask image and a
 * single source pixel. It visits each pixel of each clip box row by row. For each channel it forms
 * a source factor and a destination factor from the mask byte. It then adds the weighted source
 * and destination channels with rounding, clamps the sum to 255 and stores the repacked pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor implements IComposer{
    /**
     * Component-alpha mask with one int per pixel. Bits 16 to 23, 8 to 15 and 0 to 7 hold the red,
     * green and blue mask values, and the pixels are fetched through its data buffer on every
     * call.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        //Get surface specifics
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires the destination surface to keep its pixels in an int array, and the
        // stride is counted in ints per row.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Get pattern from src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the first source pixel is read, so that one colour is combined with every
        // destination pixel in the clip.
        int sv = srcRawStorage[0];

        //Get alpha image internals
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed using the image width, so the raster behind the int buffer must
        // hold its rows back to back.
        int maskStride = maskImage.getWidth();

        //Src and dst only share clip
        //Clip is in absolute surface coordinates
        if (dstClipOnSurface == null) {
            // Without a clip, the region built from the drawable extents makes every pixel of the
            // drawable a target.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask's top-left corner sits at (dstX, dstY) on the surface. With dstX 10,
                // dstY 5 and a box starting at (12, 7), the first index is 2 * maskStride + 2.
                // Boxes must stay inside the mask or the index leaves its array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Calc source factor divisors (mask)
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    //calc source factors
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB);
                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    //Calc destination factors
                    int fbDiv = 255;
                    // Because fbDiv is 255, this reduces to 255 minus the mask byte, which is at
                    // most 255, so the clamps below never change it. A mask of 255 removes the
                    // destination channel entirely.
                    int fbR = 255 * (fbDiv - ((mv >>> 16) & 0xff)) / 255;
                    int fbG = 255 * (fbDiv - ((mv >>> 8) & 0xff)) / 255;
                    int fbB = 255 * (fbDiv - ((mv) & 0xff)) / 255;
                    if (fbR > 0xff) fbR = 0xff;
                    if (fbG > 0xff) fbG = 0xff;
                    if (fbB > 0xff) fbB = 0xff;

                    //calc R
                    int dr = (((sv & 0xff) * faR + ((dv >>> 16) & 0xff) * fbR + 127) / fbDiv);
                    // The source is b8g8r8, so its low byte feeds red. The +127 rounds to nearest:
                    // 384 / 255 truncates to 1, while (384 + 127) / 255 gives 2. Where the mask is
                    // 0, the source factor is weighted down to 0, so the result is the destination.
                    if (dr > 0xff) dr = 0xff;

                    //calc g
                    int dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / fbDiv;
                    if (dg > 0xff) dg = 0xff;

                    //calc B
                    int db = (((sv >>> 16) & 0xff) * faB + ((dv) & 0xff) * fbB + 127) / fbDiv;
                    if (db > 0xff) db = 0xff;

                    // The packed result has a zero top byte, so whatever the destination held in
                    // those bits is dropped.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    // Both indices advance one int per pixel, which keeps the mask and destination
                    // columns in step along the row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
