/*
 * Rewrites an 8-bit alpha destination in place over each box of the clip region by combining two
 * factors, fa and fb, in a rounded blend; both factors come from the existing destination byte.
 * The net effect is that each byte is replaced by its complement, 255 minus the old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * This composer operates on a A8 destination format and uses a source with no
 * alpha.
 */
public class ComposeConjointXor implements IComposer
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
        
        // Without a clip, the region is built from the drawable's extents, so the whole surface is
        // processed.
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
                // Offsets are in bytes, one per pixel, starting at the box's left edge; x2 and y2
                // are exclusive.
                int dstix = y * dstStride + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    
                    int fa = (0xff * ((dv & 0xff))) / 0xff;
                    fa = fa > 255 ? 0 : 255 - fa;
                    // The sentinel avoids dividing by zero and is mapped to 0 on the next line.
                    // For nonzero bytes 65025 / dv is at least 255, so fb always ends at 0.
                    int fb = (dv & 0xff) == 0 ? 0x7fffffff : (0xff * 0xff) / (dv & 0xff);
                    fb = fb > 255 ? 0 : 255 - fb;
                    // Adding 0x7f before dividing rounds the result. For example, dv = 100 gives
                    // fa = 155, fb = 0 and (39525 + 127) / 255 = 155, while dv = 0 gives 255 and
                    // dv = 255 gives 0.
                    int da = (0xff * fa + (dv & 0xff) * fb  + 0x7f) / 0xff;
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
