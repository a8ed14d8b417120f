/*
 * Rewrites an 8-bit alpha destination in place over every box of the destination clip region,
 * deriving each byte from the existing destination byte through a factor fa and a saturating sum.
 * Pixels are addressed row by row in the buffer's raw byte storage using its stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer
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
        
        // A null clip falls back to a region covering the drawable's full extents.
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
                // Each row starts at y times the stride plus the box's left edge; x2 and y2 are
                // exclusive.
                int dstix = y * dstStride + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    
                    // Multiplying and dividing by 0xff leaves the byte unchanged, so fa starts
                    // equal to the destination byte and becomes 255 minus it. It cannot exceed 255
                    // here.
                    int fa = (0xff * (dv & 0xff)) / 0xff;
                    fa = fa > 255 ? 0 : 255 - fa;
                    // The sum is (255 - dv) + dv, so dv = 80 gives 175 + 80 = 255. Every pixel is
                    // written as 255, and the clamp keeps the stored value in byte range.
                    int da = (fa + (dv & 0xff));
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
