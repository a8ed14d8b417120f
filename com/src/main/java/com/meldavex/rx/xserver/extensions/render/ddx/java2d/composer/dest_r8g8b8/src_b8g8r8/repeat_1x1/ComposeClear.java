/*
 * Sets every destination pixel inside the clip boxes to zero, which on an r8g8b8 surface is black
 * with a zero top byte. The source picture and the offset arguments are not read. A null clip is
 * widened to the whole drawable before the boxes are walked.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer
{
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable ().getDDXDrawable ();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage ();
        final int dstStride = surfaceBuffer.getStorageStride ();
        
        // ---
        // Iterate over the destination clip boxes.
        // ---
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
        
        // Each box is taken as half-open in destination surface coordinates: x runs from x1 up to
        // but not including x2. A box whose x2 is no greater than x1 writes nothing.
        for (final Box box : dstClipOnSurface)
            {
                final int dx1 = box.getX1 ();
                final int dy1 = box.getY1 ();
                final int dx2 = box.getX2 ();
                final int dy2 = box.getY2 ();
                
                // ---
                // Compose each spatial point in the destination surface.
                // ---
                for (int y = dy1; y < dy2; y++)
            {
                // Rows start at y times the int stride plus x1. For stride 640 and the box (10,
                // 2)-(13, 3), the loop zeroes indices 1290, 1291 and 1292 only.
                int dstix = (y * dstStride) + dx1;
                
                for (int x = dx1; x < dx2; x++)
                    {
                        // ---
                        // Set the destination pixel value to zero.
                        // ---
                        dstRawStorage[dstix] = 0;
                        
                        // ---
                        // Increment to the next column
                        // ---
                        dstix++;
                    }
            }
        }
    }
}
