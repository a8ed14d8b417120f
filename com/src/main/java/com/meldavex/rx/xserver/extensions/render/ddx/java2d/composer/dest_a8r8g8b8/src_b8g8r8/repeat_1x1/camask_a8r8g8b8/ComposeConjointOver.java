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

/**
 * Adds the 1x1 source, scaled by the mask, to the destination scaled by fb per component.
 */
public class ComposeConjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage){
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

        // Only pixel 0 is read, so srcX and srcY have no effect on the output.
        int sv = srcRawStorage[0]; //1x1 repeating source

        // The mask must be int-packed, and its stride is its width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1 ; y < dy2 ; y++) {

                int dstix = (y * dstStride) + dx1;
                // Every clip box must lie inside the mask area shifted by (dstX, dstY), or this
                // index leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = (dv >>> 24);

                    // Per-component mask divided by destination alpha, scaled to [0-255];
                    // a zero destination alpha yields the maximum factor
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 16 & 0xFF) / fbDiv;
                    // A zero destination alpha yields fb 0 below, so the destination drops out and
                    // the output equals the source scaled by the mask.
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 8 & 0xFF) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv & 0xFF) / fbDiv;

                    // For values greater than 1.0
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // Example: mask 64 over destination alpha 128 gives 127, then 255-127 = 128.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Source scaled by the mask plus destination scaled by fb, rounded and clamped
                    int da = (((mv >>> 24) * 255 + (dv >>> 24) * fbA + 127) / 255);
                    // The clamp keeps alpha within a byte.
                    if (da > 255) da = 255;
                    // The source's low byte feeds red and bits 16-23 feed blue. The clamps keep
                    // each channel within a byte.
                    int dr = (((mv >>> 16 & 0xFF) * (sv & 0xFF) + (dv >>> 16 & 0xFF) * fbR + 127) / 255);
                    if (dr > 255) dr = 255;
                    int dg = (((mv >>> 8 & 0xFF) * (sv >>> 8 & 0xFF) + (dv >>> 8 & 0xFF) * fbG + 127) / 255);
                    if (dg > 255) dg = 255;
                    int db = (((mv & 0xFF) * (sv >>> 16 & 0xFF) + (dv & 0xFF) * fbB + 127) / 255);
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
