/*
 * Scales each destination channel by the matching mask channel over every clip box, without
 * reading the source picture. Each 8-bit channel is multiplied by its mask byte and divided by 255
 * with rounding. A mask of 255 therefore keeps the channel and 0 clears it.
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

public class ComposeInReverse implements IComposer{
    /**
     * Int-packed component-alpha mask, with red, green and blue mask bytes at bits 16, 8 and 0.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        //Get surface specifics
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Get alpha image internals
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Row stride for the mask is its width, so the mask's rows must be stored back to back in
        // the int buffer.
        int maskStride = maskImage.getWidth();

        //Src and dst only share clip
        //Clip is in absolute surface coordinates
        if (dstClipOnSurface == null) {
            // A null clip covers the drawable's whole extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask's origin is placed at (dstX, dstY) on the surface, so clip boxes must
                // lie within the mask's bounds from there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Calc destination factors from mask
                    int fbR = (mv >>> 16) & 0xff;
                    int fbG = (mv >>> 8) & 0xff;
                    int fbB = (mv) & 0xff;

                    //calc R
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / (255);

                    //calc g
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / (255);

                    //calc B
                    int db = (((dv) & 0xff) * fbB + 127) / (255);

                    // Writing only the three shifted channels leaves the top byte of the stored
                    // pixel zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
