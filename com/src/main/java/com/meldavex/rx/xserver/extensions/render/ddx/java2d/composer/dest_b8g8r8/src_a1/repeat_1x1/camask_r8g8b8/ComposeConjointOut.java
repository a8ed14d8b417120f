/*
 * Sets each destination pixel inside the clip to 0, given a one-pixel source and a per-channel
 * mask. When no clip is passed, a region covering the drawable's extents is built. Each box is
 * scanned row by row from x1,y1 up to but not including x2,y2, and each pixel is written as 0
 * regardless of the source, the mask or its prior value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer
{
    private final BufferedImage maskImage;


    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // A mask not backed by a DataBufferInt makes this cast throw, and the image width is taken
        // as the mask's row length.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++)
            {
                // Row y starts at y*dstStride, so the stride counts ints per row, and a box
                // reaching outside the surface would push this index past the array.
                int dstix = (y*dstStride)+dx1;
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    // The mask is still read here, so it must cover every clip pixel shifted by
                    // (-dstX, -dstY) or this read throws.
                    int mv = maskRawStorage[maskix];
                    dstRawStorage[dstix] = 0x00000000;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
