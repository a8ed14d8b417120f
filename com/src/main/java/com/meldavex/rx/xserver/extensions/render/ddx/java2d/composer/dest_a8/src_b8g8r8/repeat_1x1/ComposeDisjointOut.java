/*
 * Replaces each byte of an 8-bit alpha destination in place, over every box of the clip region,
 * with its complement, 255 minus the old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer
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
        
        // A null clip is widened to the drawable's full extents.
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
                // The row base counts one byte per pixel from the box's left edge; x2 and y2 are
                // exclusive.
                int dstix = y * dstStride + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    
                    // The multiply and divide by 0xff cancel, so fa is 255 - dv. With dv in 0..255
                    // after masking, fa already lies in 0..255, and the clamp keeps it there.
                    int fa = (0xff * ((0xff - (dv & 0xff)))) / 0xff;
                    if (fa > 255)
                        fa = 255;
                    // For example, dv = 80 yields 175, dv = 0 yields 255, and dv = 255 yields 0.
                    int da = fa;
                    // Narrowing to a byte stores 175 as -81; readers mask with 0xff to recover it.
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
