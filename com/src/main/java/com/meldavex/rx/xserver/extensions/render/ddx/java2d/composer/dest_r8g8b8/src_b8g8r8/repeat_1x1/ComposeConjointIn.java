/*
 * Fills every pixel inside the destination clip boxes with one source colour, taken once from the
 * first int of the source buffer, without reading the destination pixels. Each channel is the
 * source channel scaled by a factor fa and rounded by adding 127 before dividing by 255. Because
 * fa is fixed at 255, the written pixel equals the source colour with its bytes reordered: low
 * byte to red, and bits 16 to 23 to blue. A null clip is widened to the whole drawable, and the
 * offset arguments are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer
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
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage ();
        final int sv = srcRawStorage[0];
        
        // ---
        // Iterate over the destination clip boxes.
        // ---
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
        
        for (final Box box : dstClipOnSurface)
            {
                final int dx1 = box.getX1 ();
                final int dy1 = box.getY1 ();
                final int dx2 = box.getX2 ();
                final int dy2 = box.getY2 ();
                
                // ****
                // Compose each spatial point in the destination surface.
                // ****
                for (int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                
                for (int x = dx1; x < dx2; x++)
                    {
                        // *** ****
                        // Now compute the destination pixel values. This is computed per color component.
                        // *** ****
                        final int faDiv = 255;
                        
                        // fa starts at 255, so the alpha term acts as fully opaque, and the clamp
                        // below leaves it there.
                        int fa = 255 /* dest.a */;
                        if (fa > faDiv)
                            fa = faDiv;
                        
                        final int dr;
                        final int dg;
                        final int db;

                        // Example: a source of 0x00336699 gives red (153 * 255 + 127) / 255, which
                        // is 153, and so the pixel 0x996633. Results never exceed 255, so no cap
                        // is needed.
                        dr = ((sv & 0xFF) * fa + 0x7F) / 255;
                        // A shift binds tighter than a bitwise and, so sv >>> 8 & 0xFF picks bits
                        // 8 to 15, just as the bracketed form would.
                        dg = ((sv >>> 8 & 0xFF) * fa + 0x7F) / 255;
                        db = ((sv >>> 16 & 0xFF) * fa + 0x7F) / 255;
                        
                        // ----
                        // Set the destination pixel value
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
