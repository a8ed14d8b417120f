/*
 * Sets each destination pixel inside the clip to 0, leaving the source picture unread. The method
 * takes the destination's int storage and row stride, and swaps a null clip for a region built
 * from the destination drawable's extents. It then walks each box's rows and columns, writing zero
 * and stepping the index by one pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer
    {
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
        {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        
        for( Box box: dstClipOnSurface)
            {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for( int y=dy1; y<dy2; y++ )
                {
                // This is the start of the row inside the box: y whole rows of dstStride ints,
                // then dx1 more; e.g. stride 800, y 3 and dx1 10 give 2410.
                int dstix = (y * dstStride) + dx1;
                for( int x=dx1; x<dx2; x++ )
                    {
                    dstRawStorage[dstix] = 0;
                    dstix++;
                    }
                }
            }
        }
    }
