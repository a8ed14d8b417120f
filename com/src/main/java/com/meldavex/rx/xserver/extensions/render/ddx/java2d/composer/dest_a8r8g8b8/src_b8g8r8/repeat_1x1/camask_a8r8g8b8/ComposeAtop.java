/*
 * Composites one solid source colour into an ARGB destination through a per-channel ARGB mask,
 * changing only pixels inside the destination clip. The constructor keeps the mask, and compose
 * takes the colour from the first int of the source storage, then walks every box of the clip row
 * by row and overwrites each destination int in place. Each colour channel weights the masked
 * source by the destination alpha and keeps the old destination value scaled by the inverse of
 * that mask channel. The destination alpha comes back unchanged, since (a*m + a*(255 - m) +
 * 127)/255 = a.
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

public class ComposeAtop implements IComposer {
    /**
     * Mask whose pixel at (x - dstX, y - dstY) lines up with destination pixel (x, y); its raster
     * must be backed by ints or the DataBufferInt cast in compose throws ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        int[] rawStorage = (int[])buffer.getRawStorage();
        // Stride counts ints per row, so a pixel sits at y*stride + x; for example stride 640, y 3
        // and x 10 give index 1930.
        int stride = buffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];       // all rgb are the same, so just get the first

        // mask Image
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride=maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip, the whole drawable extent becomes a one-box region.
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
                // The mask index is shifted back by the destination origin, so each clip box must
                // lie inside the mask placed at (dstX, dstY) or the index falls outside the mask
                // array.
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

                    // fa is the destination alpha; each fb is 255 minus a mask channel, the share
                    // of the old destination that is kept.
                    fa =                dv >>> 24;
                    fbA = 255 - ( mv >>> 24);
                    fbR = 255 - ((mv >>> 16) & 0xff);
                    fbG = 255 - ((mv >>>  8) & 0xff);
                    fbB = 255 - ( mv & 0xff);



                    int da;
                    int dr;
                    int dg;
                    int db;

                    // The source alpha counts as 255, so the source is scaled by the mask
                    // component. Adding 127 before dividing by 255 rounds to the nearest value:
                    // (255*128 + 127)/255 = 128. The clamp keeps each result within a byte.
                    da = (   (255 - fbA) * fa   +    (dv >>> 24)*fbA   + 127)/255;
                    if (da > 255) {
                        da = 255;
                    }

                    // Source red comes from the low byte of sv and pairs with the mask's red byte.
                    // Example: source red 200 and mask red 128 give (25600 + 127)/255 = 100; with
                    // destination alpha 255 and red 100, fbR is 127 and (100*255 + 100*127 +
                    // 127)/255 = 150.
                    dr = (((sv & 0xff) * (255 - fbR) + 127)/255 * fa   +    ((dv >>> 16) & 0xff)*fbR   + 127)/255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    dg = ((((sv >>> 8) & 0xff) * (255 - fbG) + 127)/255 * fa   +    ((dv >>>  8) & 0xff)*fbG   + 127)/255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    db = ((((sv >>> 16) & 0xff) * (255 - fbB) + 127)/255 * fa   +    (dv        & 0xff)*fbB   + 127)/255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The clamped channels are repacked as ARGB over the same index they were read
                    // from.
                    rawStorage[ix] =   (da << 24) | (dr << 16) | (dg << 8) | db;

                    ix++;
                    maskix++;
                }
            }
        }
    }
}
