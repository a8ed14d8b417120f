/*
 * Recomputes an 8-bit alpha destination in place over each box of the clip region, using factors
 * fa and fb derived from the existing destination byte. Traced through, every value maps back to
 * itself, so the surface bytes come out as they went in.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtop implements IComposer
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
        
        // A null clip is replaced by a region covering the whole drawable extents.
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
                // One byte per pixel; the row base is y times stride plus the left edge, and x2
                // and y2 are exclusive.
                int dstix = y * dstStride + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    
                    // fa first holds 255 - dv, and the next line flips it back, so fa ends equal
                    // to dv.
                    int fa = (0xff * ((0xff - (dv & 0xff)))) / 0xff;
                    fa = fa > 255 ? 0 : 255 - fa;
                    // A zero byte takes the sentinel, which clamps to 255; any other byte gives 0
                    // / dv = 0. So fb is 255 only when dv is 0.
                    int fb = (dv & 0xff) == 0 ? 0x7fffffff : (0x00 * 0xff) / (dv & 0xff);
                    fb = fb > 255 ? 255 : fb;
                    // For dv = 80, fa = 80 and fb = 0, so (20400 + 127) / 255 = 80. For dv = 0 the
                    // result is 127 / 255 = 0.
                    int da = (0xff * fa + (dv & 0xff) * fb + 0x7f) / 0xff;
                    if (da > 255)
                        da = 255;
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
