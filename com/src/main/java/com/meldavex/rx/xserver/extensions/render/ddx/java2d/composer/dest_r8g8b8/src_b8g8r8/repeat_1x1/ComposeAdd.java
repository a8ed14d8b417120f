package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Adds one source colour onto every destination pixel in the clip, saturating each channel. The
 * offset arguments are ignored.
 */
public class ComposeAdd implements IComposer
{
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable ().getDDXDrawable ();
        final IDDXDrawable srcOwner = srcPicture.getDrawable ().getDDXDrawable ();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage ();
        final int dstStride = surfaceBuffer.getStorageStride ();
        
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer ();
        // Only element 0 is read, so the source buffer must hold at least one int.
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage ();
        
        // ---
        // Unlike most of the other composers, the value of the source will not change so its pulled out of the bowels and used
        // all the time.
        // ---
        final int sv = srcRawStorage[0];
        
        // ---
        // Iterate over the destination clipping regions.
        // ---
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
        
        // Boxes are used as given, without clamping to the drawable, so each must lie inside the
        // destination storage.
        for (final Box box : dstClipOnSurface)
        {
            // ---
            // Note: The region to be composed is now in terms of the destination surface.
            // ---
            final int dx1 = box.getX1 ();
            final int dy1 = box.getY1 ();
            final int dx2 = box.getX2 ();
            final int dy2 = box.getY2 ();
            
            for (int y = dy1; y < dy2; y++)
            {
                // Box coordinates are surface coordinates, so the row start is y times the stride
                // plus the left edge.
                int dstix = (y * dstStride) + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    // ----
                    // Collect the destination pixel value. This will be a r8g8b8 value.
                    // ----
                    final int dv = dstRawStorage[dstix];
                    
                    // ----
                    // Now compute the destination pixel values. This is computed per color component.
                    // ----
                    int dr;
                    int dg;
                    int db;
                    
                    // The source is b8g8r8, so its low byte is red and is added to the destination
                    // red in bits 16-23. Blue likewise comes from bits 16-23 of the source.
                    dr = (sv & 0xFF) + ((dv >>> 16) & 0xFF);
                    // A sum such as 200 + 100 is held at 255 so it cannot carry into the next
                    // channel.
                    if (dr > 255)
                        dr = 255;
                    
                    dg = ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF);
                    if (dg > 255)
                        dg = 255;
                    
                    db = ((sv >>> 16) & 0xFF) + (dv & 0xFF);
                    if (db > 255)
                        db = 255;
                    
                    // ----
                    // Set the pixel value
                    // ----
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    
                    // ----
                    // Increment to the next column
                    // ----
                    dstix++;
                }
            }
        }
    }
}
