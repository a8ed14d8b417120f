/*
 * Rewrites each destination pixel that lies in the clip, or in the whole drawable when no clip is
 * given, from its own blue, green and red bytes at bits 16, 8 and 0. compose walks each clip box
 * row by row, keeping a destination index and a mask index in step, with the mask origin placed at
 * (dstX, dstY) on the surface.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate
    implements IComposer
{
    /**
     * Mask read with its width as the row stride; its data must be int-backed, or the cast in
     * compose throws ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage)
    {

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,  int srcY,  int dstX,  int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Ints per destination row; the index for (x, y) is y*stride + x, so a stride of 640 puts
        // (3, 2) at 1283.
        int dstStride = surfaceBuffer.getStorageStride();

        //get mask values
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //fixup clip
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //process clip
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //process spans
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // For dstX 4, dstY 6, mask stride 32 and a box at (10, 8), the first mask index is
                // 2*32+6 = 70; clip boxes outside the mask area give an out-of-range index.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //get alpha,red,green,blue
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //compute implied values
                    int faDivR = (mv >>> 16 & 0xFF);
                    int faDivG = (mv >>>  8 & 0xFF);
                    int faDivB = (mv >>>  0 & 0xFF);
                    int faR =  faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG =  faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB =  faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    if (faR > 0xFF) faR = 0xFF;
                    if (faG > 0xFF) faG = 0xFF;
                    if (faB > 0xFF) faB = 0xFF;

                    //compute color values
                    int dr   = (dv >>>  0 & 0xFF);
                    int dg   = (dv >>>  8 & 0xFF);
                    int db   = (dv >>> 16 & 0xFF);

                    //composite and write output color
                    int cv = (db << 16) | (dg << 8) | (dr);
                    // Repacking leaves the top byte of the stored pixel zero.
                    dstRawStorage[dstix] = cv;
                }
            }
        }
    }
}
