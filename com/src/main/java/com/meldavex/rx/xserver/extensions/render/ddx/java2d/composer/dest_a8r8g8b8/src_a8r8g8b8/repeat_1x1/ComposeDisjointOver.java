/*
 * Draws the one source pixel, taken from the first element of the source buffer, over each pixel
 * of the destination's clip region. The source always counts at full weight 255, and the
 * destination is weighted by a factor fb from the two alphas. Each channel is summed, rounded and
 * clamped to a byte before being packed back with alpha in the top byte. The region defaults to
 * the drawable's extents when no clip is passed.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer
{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,  int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dststride = surfaceBuffer.getStorageStride();

        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcStorage[] = (int[])srcBuffer.getRawStorage();
        int sv = srcStorage[0];
        
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface)
        {
            int x1, y1, x2, y2;
            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();
            for (int y = y1; y < y2; y++)
            {
                int dstix = (y * dststride) + x1;
                for (int x = x1; x < x2; x++)
                {
                    int dv = dstStorage[dstix];
                    int da;
                    int dr;
                    int dg;
                    int db;
                    int fb;
                    
                    // fb is 255*(255-source alpha)/destination alpha, capped at 255, and a zero
                    // destination alpha uses MAX_VALUE, so it is capped too. An opaque source
                    // makes fb 0, and the source simply replaces the pixel. Example: source alpha
                    // 128 and destination alpha 255 give fb 127.
                    fb = (dv >>> 24) != 0 ? (255 * (255 -(sv >>> 24))) / (dv >>> 24) : Integer.MAX_VALUE;
            
                    if (fb > 255)
                    {
                        fb = 255;
                    }

                    da = ((255 * (sv >>> 24)) + ((dv >>> 24) * fb) + 127) / 255;
                    // The sum can pass a byte: source red 255, destination red 255 and fb 255 give
                    // (65025+65025+127)/255, or 510. That value is cut to 255 here and in the
                    // colour clamps below.
                    if (da > 255)
                    {
                        da = 255;
                    }
                    dr = ((255 * ((sv >>> 16) & 255)) + ((dv >>> 16 & 255) * fb) + 127) / 255;
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    dg = ((255 * ((sv >>> 8) & 255)) + ((dv >>> 8 & 255) * fb) + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    db = ((255 * (sv & 255)) + ((dv & 255) * fb) + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }
                    dstStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
       
        
    }

}
