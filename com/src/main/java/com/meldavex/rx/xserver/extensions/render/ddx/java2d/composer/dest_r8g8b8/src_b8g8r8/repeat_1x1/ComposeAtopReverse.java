/*
 * Rewrites every destination pixel inside the clip boxes from its own red, green and blue bytes,
 * and never reads the source picture. Each box is walked row by row with a flat index into the
 * destination's int storage. Each pixel is split into its three low bytes and packed back. The net
 * effect on an r8g8b8 surface is that the low 24 bits stay as they were, while bits 24 to 31
 * become zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer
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
        
        // A null clip has been replaced by the drawable's full extents, so the loop always has a
        // region to walk. Boxes are in destination surface coordinates and must lie inside the
        // buffer, because no bounds check is made here.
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
                // The stride counts ints per row, so for stride 640 and a box starting at (10, 2)
                // the row begins at index 2 * 640 + 10, which is 1290.
                int dstix = (y * dstStride) + dx1;
                
                for (int x = dx1; x < dx2; x++)
                    {
                        // ---
                        // Obtain the destination pixel value. This will be a r8g8b8 value.
                        // ---
                        final int dv = dstRawStorage[dstix];
                        
                        // ---
                        // Now compute the destination pixel values. This is computed per color component.
                        // ---
                        final int dr;
                        final int dg;
                        final int db;
                        
                        // Example: 0xFF123456 splits into 0x12, 0x34 and 0x56 and is stored back
                        // as 0x00123456, so only the top byte changes.
                        dr = (dv >>> 16) & 0xFF;
                        dg = (dv >>> 8) & 0xFF;
                        db = dv & 0xFF;
                        
                        // ---
                        // Set the destination pixel value
                        // ---
                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                        
                        // ---
                        // Increment to the next column
                        // ---
                        dstix++;
                    }
            }
        }
    }
}
