/*
 * Adds one mask-weighted source colour to the destination, in place over each pixel of the clip,
 * with the source term weighted by per-channel factors from the mask and the destination alpha.
 * compose reads the source once from element 0 of its buffer. It then walks each clip box row by
 * row, pairing each destination index with a mask index offset by dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {
    /**
     * Packed alpha, red, green and blue ints; the image width is taken as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 is read, so this colour applies to every pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip means the whole drawable extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            int dstix;
            int x, maskix;

            for (int y = dy1; y < dy2; y++) {
                dstix = y * dstStride + dx1;
                // Surface pixel (dstX, dstY) maps to mask element 0; x2 and y2 are outside the
                // box.
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (x = dx1; x < dx2; x++) {
                    int da, dr, dg, db;
                    int faA, faR, faG, faB;
                    int faDivA, faDivR, faDivG, faDivB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    faA = mv >>> 24;
                    faR = (mv >>> 16) & 0xff;
                    faG = (mv >>> 8) & 0xff;
                    faB = (mv & 0xff);
                    // The destination alpha is the numerator for all four channel factors.
                    faDivA = (dv >>> 24);
                    faDivR = (dv >>> 24);
                    faDivG = (dv >>> 24);
                    faDivB = (dv >>> 24);

                    // The ratio is 255*dstAlpha/mask, or MAX_VALUE for a zero mask channel.
                    faA = (faA == 0)? Integer.MAX_VALUE : 255 * faDivA / faA;
                    faR = (faR == 0)? Integer.MAX_VALUE : 255 * faDivR / faR;
                    faG = (faG == 0)? Integer.MAX_VALUE : 255 * faDivG / faG;
                    faB = (faB == 0)? Integer.MAX_VALUE : 255 * faDivB / faB;
                    // The source weight is 255 minus the ratio, or 0 past 255. An opaque
                    // destination always gives 0 here, so the pixel keeps its value. A zero
                    // destination alpha gives 255 where the mask channel is nonzero.
                    faA = (faA > 255)? 0 : 255 - faA;
                    faR = (faR > 255)? 0 : 255 - faR;
                    faG = (faG > 255)? 0 : 255 - faG;
                    faB = (faB > 255)? 0 : 255 - faB;

                    // The opaque source alpha is scaled by the mask alpha and by faA, then added to
                    // the destination alpha and clamped.
                    da = ((mv >>> 24) * faA + 0x7f) / 0xff + (dv >>> 24);
                    // The sum can reach 510, so the clamp keeps alpha within one byte.
                    da = (da > 255)? 255 : da;
                    // Example: masked src 100 at fa 191 plus dst 50 gives (19100+12750+127)/255 = 125.
                    dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 0x7f) / 0xff) * faR + 255 * ((dv >>> 16) & 0xff) + 0x7f) / 0xff;
                    dr = (dr > 255)? 255 : dr;
                    // Green and blue repeat the red formula, each with its own mask channel and
                    // factor. The destination term 255*c divides back to c exactly, because the
                    // added 127 is below 255.
                    dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 0x7f) / 0xff) * faG + 255 * ((dv >>> 8) & 0xff) + 0x7f) / 0xff;
                    dg = (dg > 255)? 255 : dg;
                    db = ((((sv & 0xff) * (mv & 0xff) + 0x7f) / 0xff) * faB + 255 * (dv & 0xff) + 0x7f) / 0xff;
                    db = (db > 255)? 255 : db;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
