/*
 * Composites one solid source colour into an ARGB destination through a per-channel ARGB mask,
 * weighting the masked source by the destination's transparency and keeping the old destination
 * value scaled by the mask channel. compose takes the colour from the first int of the source
 * storage, visits every pixel of every clip box, or of the whole drawable when no clip is given,
 * and overwrites the destination int in place. The new alpha works out to the mask alpha, whatever
 * the old destination alpha was.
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

public class ComposeAtopReverse implements IComposer {
    /**
     * Mask placed with its origin at (dstX, dstY) on the destination; its raster must be backed by
     * ints for the DataBufferInt cast to succeed.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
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
        // Only this one pixel is used as the source colour; red is taken from its low byte and
        // blue from bits 16 to 23.
        int sv = srcRawStorage[0];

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
                // The destination index counts ints from the start of the storage, while the mask
                // index is shifted back by the destination origin, so each clip box must fall
                // inside the mask at that offset.
                int maskix = (y-dstY)*maskStride + (x1-dstX);

                // for every pixel in the line
                for (int x=x1 ; x < x2 ; x++ ) {
                    int dv = rawStorage[ix];
                    int mv = maskRawStorage[maskix];

                    int fa;
                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;


                    // fa is the destination's transparency, 255 minus its alpha, and each fb is
                    // the raw mask channel.
                    fa  = 255 - (dv >>> 24);
                    fbA = mv  >>> 24;
                    fbR = (mv >>> 16) & 0xff;
                    fbG = (mv >>>  8) & 0xff;
                    fbB = mv   & 0xff;


                    int da;
                    int dr;
                    int dg;
                    int db;

                    // Rounded to the nearest value. Example: destination alpha 100 and mask alpha
                    // 200 give fa 155, and (200*155 + 100*200 + 127)/255 = 200.
                    da = (   fbA * fa   +    (dv >>> 24)*fbA   + 127)/255;
                    if (da > 255) {
                        da = 255;
                    }

                    // Example: source red 200 and mask red 128 give (25600 + 127)/255 = 100; with
                    // destination alpha 100 (fa 155) and red 80 the result is (100*155 + 80*128 +
                    // 127)/255 = 101.
                    dr = (((sv & 0xff) * fbR + 127)/255 * fa   +    ((dv >>> 16) & 0xff)*fbR   + 127)/255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    dg = ((((sv >>> 8) & 0xff) * fbG + 127)/255 * fa   +    ((dv >>>  8) & 0xff)*fbG   + 127)/255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    db = ((((sv >>> 16) & 0xff) * fbB + 127)/255 * fa   +    (dv        & 0xff)*fbB   + 127)/255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The clamped channels are repacked as ARGB over the destination pixel that
                    // was read.
                    rawStorage[ix] =   (da << 24) | (dr << 16) | (dg << 8) | db;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
