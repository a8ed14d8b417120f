/*
 * Sets every destination surface pixel inside the clip to zero, or every pixel in the drawable
 * extents when the clip is null. Each clip box is walked row by row, and 0 is stored at each
 * pixel. A destination index in surface stride and a mask index offset by dstX and dstY in mask
 * width both advance by one per column.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
    /**
     * Mask addressed at (x - dstX, y - dstY) for surface pixel (x, y); needs an int-packed raster.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, // in the coordinates of dst Surface;
                        int srcX,int srcY, // in the coordinates of drawable
                        int dstX, int dstY // in the coordinates of drawable
                        ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must be an int array, one pixel per element.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Boxes are half-open, so x2 and y2 are excluded; an empty region writes nothing.
        for(Box box:dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1;y<dy2;y++){
                int dstix = y*dstStride + dx1;
                // The mask must cover every clipped pixel shifted by (dstX, dstY), or reading it
                // goes out of range.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x=dx1;x<dx2;x++){

                    int mv = maskRawStorage[maskix];
                    // Neither source nor mask affects the stored value: all channels and bits
                    // 24-31 become zero.
                    dstRawStorage[dstix] = 0;

                    dstix +=1;
                    maskix +=1;
                }
            }
        }
    }
}
