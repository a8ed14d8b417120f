/*
 * Writes 0 into each pixel covered by the working destination region, regardless of the source
 * value. compose fetches the destination's int storage and its stride, substitutes the drawable's
 * full extents for a null region, and for each box steps a running index along every row from x1
 * up to but not including x2.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region workingDstRegion, int srcXPicOffset, int srcYPicOffset, int dstXPicOffset, int dstYPicOffset) {
        //Input buffers
        IDDXDrawable dstDDXBuffer = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXBuffer = src.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurface = dstDDXBuffer.getBuffer();
        int[] inDstData = (int[]) dstSurface.getRawStorage();
        int dstPitch = dstSurface.getStorageStride();

        ISurfaceBuffer srcSurface = srcDDXBuffer.getBuffer();
        // Both raw storages are cast to int arrays; any other storage type throws
        // ClassCastException here.
        int[] srcData = (int[]) srcSurface.getRawStorage();

        // srcAlpha takes bit 31 of the source's element 0 and so is either 0 or 1.
        int srcAlpha = srcData[0]>>>31;

        int srcFactor;

        if(workingDstRegion==null) {
            workingDstRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box box : workingDstRegion) {
            int srcX = box.getX1();
            int srcY = box.getY1();
            int dstX = box.getX2();
            int dstY = box.getY2();

            for (int y = srcY; y < dstY; y++) {
                // A row starts at y * dstPitch + x1, so the stride counts array elements; a box
                // reaching past the storage throws ArrayIndexOutOfBoundsException.
                int in = y * dstPitch + srcX;

                for (int z = srcX; z < dstX; z++) {
                    srcFactor = srcAlpha*255==0?Integer.MAX_VALUE:0/(srcAlpha*255);
                    srcFactor = srcFactor>255?255:srcFactor;

                    inDstData[in++] = 0;
                }
            }
        }
    }
}
