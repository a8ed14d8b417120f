/*
 * Rewrites an 8-bit alpha destination in place, one byte per pixel, over every box of the
 * destination clip region. Each new byte comes from the existing destination byte through a
 * coverage factor fb and a rounded blend, and is then clamped to 255 and narrowed back to a byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer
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
        
        // With no clip supplied, the whole drawable extent is processed, so a null clip touches
        // every pixel within the drawable's extents.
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
                // Boxes are half-open on x2 and y2, and the row start counts one byte per pixel,
                // so dstStride is in bytes.
                int dstix = y * dstStride + dx1;
                
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];
                    
                    // A zero byte would divide by zero, so it gets a huge sentinel that the next
                    // line turns into 0. For any byte from 1 to 255 the quotient is at least 255
                    // (100 gives 650), so fb also ends at 0.
                    int fb = (dv & 0xff) == 0 ? 0x7fffffff : (0xff * 0xff) / (dv & 0xff);
                    fb = fb > 255 ? 0 : 255 - fb;
                    // Adding 0x7f rounds the division by 255; with fb at 0 this is (65025 + 127) /
                    // 255 = 255, so each pixel is written as 255.
                    int da = (0xff * 0xff + (dv & 0xff) * fb + 0x7f) / 0xff;
                    if (da > 255)
                        da = 255;
                    // Masking with 0xff on read undoes the signed narrowing, so 255 stored as -1
                    // reads back as 255.
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                }
            }
        }
    }
}
