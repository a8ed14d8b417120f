/*
 * Recomputes each byte of an 8-bit alpha destination in place over the clip region's boxes by
 * scaling it with a factor fb and rounding. Traced through, every pixel is written as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer
{
    @Override
    public void compose(
        Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Obtain the drawable being used as the compositing destination.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // Obtain the buffer for the surface drawable and its row stride.
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // With no clip, the region spans the drawable's extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++)
            {
                // One byte per pixel from the box's left edge; x2 and y2 are exclusive.
                int dstix = y * dstStride + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    
                    // Zero takes the sentinel, which avoids division by zero and is clamped to 255
                    // below; any nonzero byte gives 0 / dv = 0.
                    int fb = (dv & 0xff) == 0 ? 0x7fffffff : (0x00 * 0xff) / (dv & 0xff);
                    if (fb > 255)
                        fb = 255;
                    // For dv = 0 the product is 0 * 255, and for dv = 80 it is 80 * 0. Either way
                    // (0 + 127) / 255 rounds to 0, so no clamp is needed.
                    int da = ((dv & 0xff) * fb + 0x7f) / 0xff;
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
