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

/**
 * Adds a mask-selected share of the repeated source pixel to the unscaled destination, clamping
 * each channel at 255.
 */
public class ComposeSaturate implements IComposer{
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        //Get surface specifics
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Get pattern from src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read because the source is a single repeated pixel. srcX and srcY are
        // unused.
        int sv = srcRawStorage[0];

        //Get alpha image internals
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The stride is the image width, so the mask raster must have no row padding.
        int maskStride = maskImage.getWidth();

        //Src and dst only share clip
        //Clip is in absolute surface coordinates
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
                // The mask origin is at (dstX, dstY), so clip boxes must stay inside the mask.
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
                    // A zero divisor selects Integer.MAX_VALUE, clamped here to 255. Any nonzero
                    // divisor gives 0 / n = 0. So a source factor is 255 only where that mask
                    // channel is 0.
                    if (faB > 0xff) faB = 0xff;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    //calc R
                    int dr = (((sv & 0xff) * faR + 255 * ((dv >>> 16) & 0xff)+ 127) / 255);
                    // The destination factor is fixed at 255, and (255 * d + 127) / 255 = d, so the
                    // destination passes through exactly. The source factor is weighted by the
                    // mask, so it is 0 where the mask is 0 as everywhere else, and the destination
                    // is left unchanged. The source low byte feeds red because the source is
                    // b8g8r8.
                    if (dr > 0xff) dr = 0xff;

                    //calc g
                    int dg = (((sv >>> 8) & 0xff) * faG + 255 * ((dv >>> 8) & 0xff)+ 127) / 255;
                    if (dg > 0xff) dg = 0xff;

                    //calc B
                    int db = (((sv >>> 16) & 0xff) * faB + 255 * ((dv) & 0xff)+ 127) / 255;
                    if (db > 0xff) db = 0xff;

                    // All channels are at most 255, so the shifted fields stay apart. The top byte
                    // is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
