/*
 * Composites one solid source colour into an ARGB destination through a per-channel ARGB mask with
 * conjoint in factors, so the old destination affects the result only through its alpha. compose
 * takes the colour from the first int of the source storage, visits every pixel of every clip box,
 * or of the whole drawable when no clip is given, and writes the new value in place. Each
 * channel's factor is min(255, 255*destAlpha/mask). A fully transparent destination pixel
 * therefore always becomes 0: its factors are 0 wherever the mask is nonzero, and a zero mask
 * channel zeroes the product anyway.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {
    /**
     * Mask placed with its origin at (dstX, dstY) on the destination; its raster must be backed by
     * ints or the DataBufferInt cast throws ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        int[] rawStorage = (int[])buffer.getRawStorage();
        int stride = buffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];       // all rgb are the same, so just get the first

        // mask Image
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride=maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            // for every line
            for (int y=y1 ; y<y2 ; y++) {

                int ix = y*stride + x1;
                // The mask index is shifted back by the destination origin, so every clip box must
                // fall inside the mask at that offset or the read goes past the mask array.
                int maskix = (y-dstY)*maskStride + (x1-dstX);

                // for every pixel in the line
                for (int x=x1 ; x < x2 ; x++ ) {
                    int dv = rawStorage[ix];
                    int mv = maskRawStorage[maskix];

                    int faA;
                    int faR;
                    int faG;
                    int faB;
                    int faDivA;
                    int faDivR;
                    int faDivG;
                    int faDivB;

                    // Each mask channel is both the masked source for that channel, since the
                    // source alpha counts as 255, and the divisor of its factor.
                    faDivA = mv >>> 24;
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = mv & 0xff;

                    // A zero mask channel gives Integer.MAX_VALUE, clamped below to 255, and its
                    // product below is still 0. Example: destination alpha 64 and mask red 128
                    // give faR = 16320/128 = 127.
                    faA = ((faDivA == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivA));
                    faR = ((faDivR == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivR));
                    faG = ((faDivG == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivG));
                    faB = ((faDivB == 0)?Integer.MAX_VALUE:((255 * (dv>>>24))/faDivB));

                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    int da;
                    int dr;
                    int dg;
                    int db;

                    // With the source alpha counted as 255, the source alpha through the mask is
                    // the mask alpha, which is scaled by faA.
                    da = (faDivA * faA + 127)/255;
                    // No clamp is needed, because a byte, a mask component and a factor all at most
                    // 255 give at most (16581375 + 32512)/65025 = 255. Red comes from the source's
                    // low byte.
                    dr = ((sv & 0xff)     * faDivR * faR   + 32512)/65025;
                    // Green comes from bits 8 to 15 and blue from bits 16 to 23 of the source, the
                    // reverse of the destination's layout.
                    dg = (((sv >>> 8) & 0xff) * faDivG * faG   + 32512)/65025;
                    db = (((sv >>> 16) & 0xff) * faDivB * faB   + 32512)/65025;

                    // The old destination colour is never read back, so this write replaces the
                    // pixel outright.
                    rawStorage[ix] =   (da << 24) | (dr << 16) | (dg << 8) | db;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
