/*
 * Applies the conjoint IN_REVERSE alpha equation to an 8-bit alpha-only destination, using the
 * alpha of a single source pixel at every position. compose walks each clip box row by row and
 * derives Fb as min(255, 255*sa/da). It replaces the destination byte with da*Fb/255, rounded to
 * nearest. The source term carries no weight, so only the destination alpha is scaled.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        // Surface properties
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only element 0 of the source's int storage is read, so the source alpha is constant over
        // all boxes.
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip becomes a region over the drawable's extents, held only in this call.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compose
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y<dy2; y++) {
                // Row start for the destination bytes: stride 64, y=3, dx1=5 gives index 197.
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //CONJOINT_IN_REVERSE operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int fbDiv = dv & 0xFF;
                    // dv=0 takes Integer.MAX_VALUE instead of dividing; with the clamp below,
                    // fbA is min(255, 255*sa/dv).
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (0xFF * (sv >>> 24)) / fbDiv);
                    // When sa >= da the factor saturates at 255, and the pixel keeps its alpha.
                    if (fbA > 0xFF) fbA = 0xFF;

                    // Alpha
                    int da = (((dv & 0xFF)  * fbA + 0x7F) / 0xFF);
                    // Fb of at most 255 keeps the result at or below da: sa=64, dv=128 gives Fb
                    // 127 and (16256+127)/255 = 64.
                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
