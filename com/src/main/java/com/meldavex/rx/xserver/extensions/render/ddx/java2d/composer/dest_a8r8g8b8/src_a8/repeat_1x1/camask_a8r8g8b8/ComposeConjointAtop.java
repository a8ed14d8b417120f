/*
 * Applies the ConjointAtop operator with a component-alpha ARGB mask, an 8-bit alpha-only source
 * that repeats as one pixel, and a 32-bit ARGB destination updated in place. The mask image is
 * fixed at construction and read as packed ints, with its origin placed at (dstX, dstY) on the
 * destination. compose reads the source byte once and uses the drawable's full extents for a null
 * clip. It then walks each clip box row by row, advancing the destination and mask indices
 * together. Each destination color channel is scaled by a factor built from the source alpha times
 * the matching mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * compose operation for:
 * 
 * componentAlpha operate is OperateConjointAtop:
 * 
 * op:OperateConjointAtop
 * 
 * <br/>
 * srcDepth:8<br/>
 * dstDepth:32<br/>
 * maskDepth:32<br/>
 * <br/>
 * srcRepeat:Yes<br/>
 * srcAlphaMap:None<br/>
 * maskRepeat:UnImportant<br/>
 * maskAlphaMap:UnImportant<br/>
 */
public class ComposeConjointAtop implements IComposer {

    /**
     * Mask read for each pixel; each of its four channels scales the source alpha separately.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        byte sv = srcRawStorage[0]; // storage corresponds with scan line units

        // The cast requires an int-packed raster, so any other buffer type throws
        // ClassCastException; mask rows are taken as image-width ints apart.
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
                // Mask pixel (0,0) lies under destination (dstX, dstY): for dstX 10 and a box
                // starting at x 12, the mask column is 2. Clip boxes must stay within the mask's
                // area placed there, or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // acutal computing
                    int faDivA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
                    int faDivR = ((mv >>> 16) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv) & 0xFF);
                    // Each fa is min(255, 255*dstAlpha/(srcAlpha*maskChannel)). A zero divisor
                    // yields the sentinel, which the clamps below turn into 255.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    // Destination alpha divides the fb terms. When it is zero, each fb takes the
                    // sentinel, which the step below turns into 0.
                    int fbDiv = (dv >>> 24);
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv & 0xFF) * (mv >>> 24)) / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv & 0xFF) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv & 0xFF) * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((sv & 0xFF) * ((mv) & 0xFF)) / fbDiv;
                    // Each fb becomes 255 - min(255, srcAlpha*maskChannel/dstAlpha). Example: dst
                    // alpha 128 with source 255 and mask channel 64 gives fa 510, clamped to 255,
                    // and fb 255 - 127 = 128.
                    fbA = (fbA > 255) ? 0 : (255 - fbA);
                    fbR = (fbR > 255) ? 0 : (255 - fbR);
                    fbG = (fbG > 255) ? 0 : (255 - fbG);
                    fbB = (fbB > 255) ? 0 : (255 - fbB);

                    // pre-multiplied:
                    // compute da, dr, dg, db
                    int da = (((((sv & 0xFF) * (mv >>> 24) + 127) / 255) * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    // Example: source 255, mask alpha 255 and destination alpha 128 give faDivA
                    // 255 and faA 128, a raw fbA of 508 that is mapped to 0, and da (32640 +
                    // 127)/255 = 128.
                    if (da > 255) da = 255;

                    // Source color is zero, so each channel is just the destination channel scaled
                    // by its own fb. Example: red 200 with fbR 128 gives (25600 + 127)/255 = 100.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255; // * fdb/255
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255; // * fdb/255
                    int db = ((((dv) & 0xFF) * fbB) + 127) / 255; // * fdb/255

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
