/*
 * Walks every pixel inside the destination clip boxes and rebuilds it as a weighted sum of a
 * single source colour and the pixel's own channels. The source colour is the first int of the
 * source buffer, read once, so that buffer must hold at least one pixel; the offset arguments are
 * not read. The factors are fixed so that fa comes out 0 and fb 255. This weights the source to
 * nothing and keeps each destination channel, so the net change is that bits 24 to 31 of each
 * pixel become zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse implements IComposer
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
        
        // *** ****
        // Note: The region to be composed is now in terms of the destination surface.
        // *** ****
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
                        // ---
                        // Obtain the destination pixel value. This will be a r8g8b8 value.
                        // ---
                        final int dv = dstRawStorage[dstix];
                        
                        // ---
                        // Now compute the destination pixel values. This is computed per color component.
                        // ---
                        final int faDiv = 255;
                        final int fbDiv = 255;
                        
                        // Both factors start at the full value 255, so the alpha terms act as
                        // fully opaque.
                        int fa = 255 /* dest.a */;
                        int fb = 255 /* src.a */;
                        
                        // Since 255 is not above 255, fa becomes 255 minus 255, which is 0. The
                        // test on fb below fails, so fb stays 255.
                        if (fa > faDiv)
                            fa = 0;
                        else
                            fa = faDiv - fa;
                        
                        if (fb > fbDiv)
                            fb = fbDiv;
                        
                        int dr;
                        int dg;
                        int db;

                        // Example: for a destination pixel 0xFF102030 the red term is (0 + 16 *
                        // 255 + 127) / 255, which is 16, so the pixel is stored as 0x102030. The
                        // rounding term 127 is below 255 and so never raises an exact channel
                        // value.
                        dr = (((sv & 0xFF) * fa) + (((dv >>> 16) & 0xFF) * fb) + 0x7F) / 255;
                        if (dr > 255)
                            dr = 255;
                        
                        dg = ((((sv >>> 8) & 0xFF) * fa + ((dv >>> 8) & 0xFF) * fb) + 0x7F) / 255;
                        if (dg > 255)
                            dg = 255;
                        
                        // The source's bits 16 to 23 pair with the destination's blue byte, the
                        // reverse of their positions, matching the b8g8r8 order of the source.
                        // With fa at 0 this pairing has no effect on the result.
                        db = ((((sv >>> 16 )&0xFF)*fa + (dv & 0xFF)*fb) + 0x7F)/ 255;
                        if (db > 255)
                            db = 255;
                        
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
