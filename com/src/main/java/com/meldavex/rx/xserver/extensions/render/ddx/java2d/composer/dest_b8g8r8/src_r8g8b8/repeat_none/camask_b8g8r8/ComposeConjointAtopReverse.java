/*
 * Blends source and destination per channel with factors derived from a component-alpha mask.
 * compose reads int storage from both surfaces and the mask raster, clamps each clip box to the
 * source extent mapped into destination space, and steps source, destination and mask indices in
 * lockstep. For mask channel m, the source factor fa is 255 - 65025 / m, forced to 0 when the
 * quotient exceeds 255 or m is 0. The destination factor is m itself. The result, (s * fa + d * fb
 * + 127) / 255, is clamped to 255 and packed with the top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Operation: ConjointAtopReverse
 * Components: rgb
 * Source pixel: r8g8b8
 * Destination pixel: b8g8r8
 * Composers relations: src_<SourcePixel>.repeat_<Repeat>.camask_<MaskPixel>
 */

public class ComposeConjointAtopReverse implements IComposer {

    /**
     * Mask read as b8g8r8, red in bits 0-7; it must be int-backed for the DataBufferInt cast.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // convert null clip to drawable extents
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp negative source origin, shifting the destination accordingly
        if (srcX < 0) {
            // Example: srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, shifting the mask origin
            // too.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // get surface translation
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // get src picture extents
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // prepare for calculation
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // iterate through all clip areas
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source extent in destination space; a box that comes out empty
            // skips the loops.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            // compose operation
            for (int y=dy1; y<dy2; ++y) {
                // With toDestX = 8, destination column 10 reads source column 2; the mask index
                // counts from (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x=dx1; x<dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // calculate factors
                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    // get image alpha, the value between 0 and 255
                    int faR;
                    int faG;
                    int faB;
                    // A zero mask channel takes Integer.MAX_VALUE, so it falls into the over-255
                    // case below instead of dividing by zero.
                    if (faDivR == 0) faR = Integer.MAX_VALUE;
                    else faR = 255*255 / faDivR;
                    if (faDivG == 0) faG = Integer.MAX_VALUE;
                    else faG = 255*255 / faDivG;
                    if (faDivB == 0) faB = Integer.MAX_VALUE;
                    else faB = 255*255 / faDivB;

                    // Examples: m = 255 gives 65025 / 255 = 255, so 255 - 255 = 0; m = 128 gives
                    // 508, above 255, so 0.
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);

                    // get destination factor
                    int fbDiv = 255;
                    // fbDiv = 255 makes fb equal to the mask channel, e.g. m = 128 gives 32640 /
                    // 255 = 128.
                    int fbR = ((255 * (mv & 0xff)) / fbDiv);
                    int fbG = ((255 * ((mv >>> 8) & 0xff)) / fbDiv);
                    int fbB = ((255 * ((mv >>> 16) & 0xff)) / fbDiv);

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Example: s = 200, d = 100, m = 128 with fa = 0 gives (0 + 12800 + 127) / 255
                    // = 50.
                    int dr = (((sv >>> 16) & 0xff) * faR + (dv & 0xff) * fbR + 127) / 255;
                    if (dr > 0xff) dr = 0xff;
                    int dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 0xff) dg = 0xff;
                    int db = (((sv  & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 255);
                    if (db > 0xff) db = 0xff;


                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
