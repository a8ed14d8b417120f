package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * <p>
 * Optimized for solid source fill.
 */
public class ComposeAtop implements IComposer
{
    /**
     * Writes the source colour into every pixel of the clip. The destination is never read, and
     * the offset arguments are ignored.
     */
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable ().getDDXDrawable ();
        final IDDXDrawable srcOwner = srcPicture.getDrawable ().getDDXDrawable ();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage ();
        final int dstStride = surfaceBuffer.getStorageStride ();
        
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer ();
        // Only element 0 is read, so the source buffer needs at least one int.
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage ();
        
        // ---
        // Unlike most of the other composers, the value of the source will not change so its pulled out of the bowels and used
        // all the time.
        // ---
        final int sv =srcRawStorage[0];
        
        // ---
        // Iterate over the destination clipping regions.
        // ---
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
        
        // Boxes are not clamped to the drawable, so each must lie inside the destination storage.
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
                int dstix = (y * dstStride) + dx1;
                
                for (int x = dx1; x < dx2; x++)
                    {
                        // ----
                        // Now compute the destination pixel values. This is computed per color component.
                        // ----
                        final int dr;
                        final int dg;
                        final int db;
                        
                        // The b8g8r8 source is reordered to r8g8b8, so sv 0x00332211 is written as
                        // 0x00112233, always with a zero top byte.
                        dr = sv & 0xFF;
                        dg = (sv >>> 8) & 0xFF;
                        db = (sv >>> 16) & 0xFF;
                        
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
