/*
 * Clears every destination pixel inside the clip to 0, for a one-pixel source and a per-channel
 * mask. A null clip is replaced by a region over the drawable's extents. Each box is then walked
 * row by row, with a destination index and a mask index moving in step, and every pixel visited
 * gets 0 whatever the source, the mask or its old value.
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

public class ComposeConjointIn implements IComposer
{
    private final BufferedImage maskImage;


    public ComposeConjointIn(BufferedImage maskImage)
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

        // The mask must be backed by an int data buffer or this cast throws, and its image width
        // serves as the mask's row stride.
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
                int dstix = (y*dstStride)+dx1;
                // Subtracting dstX and dstY lines up mask pixel (0,0) with destination (dstX,
                // dstY). With dstX 10 and dstY 3, a box starting at x 12 on row 5 begins at mask
                // index 2*maskStride+2.
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int mv = maskRawStorage[maskix];
                    dstRawStorage[dstix] = 0x00000000;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
