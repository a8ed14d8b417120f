/*
 * Applies a one-bit source alpha to an r8g8b8 destination, taking only the alpha of the single
 * source pixel. compose turns the bit into a factor of 255 - 255 * alpha. It multiplies each
 * destination channel by that factor over every box of the clip. The source colour bits never
 * enter the result: a clear bit keeps the destination colour, and a set bit writes black with a
 * zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer {

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        
        // Obtain surface and drawable characteristics.
        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstSurfaceBufferData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstSurfaceBufferRowStride = dstSurfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
        int[] srcSurfaceBufferData = (int[]) srcSurfaceBuffer.getRawStorage();
        
        // The source repeats a single pixel; only its 1-bit alpha is used.
        int srcPixel = srcSurfaceBufferData[0];
        // The unsigned shift yields 0 or 1; element 0 is the only source element read, so one
        // alpha serves every destination pixel.
        int srcAlpha = srcPixel >>> 31;
      
    
        // A null clip falls back to the drawable's extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Get extents of pass.
        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();
            
            int y = y1;
            
            for (; y < y2; y++) {
                // The stride is in int elements, so y * stride + x1 is the first pixel of this box
                // row.
                int dstIndex = (y * dstSurfaceBufferRowStride) + x1;
                int x = x1;
                for (; x < x2; x++, dstIndex++) {
                    // Each pixel is read and replaced in place, and no neighbouring pixel is
                    // consulted.
                    int dstPixel = dstSurfaceBufferData[dstIndex];
                    int rfactor, gfactor, bfactor;
                    
                    int dstRed = (dstPixel >>> 16) & 0xff;
                    int dstGreen = (dstPixel >>> 8) & 0xff;
                    int dstBlue = dstPixel & 0xff;

                    
                    int nsrcAlpha = 0xff * srcAlpha;
                    // (255 * nsrcAlpha) / 255 is nsrcAlpha, which is 0 or 255. Subtracting it from
                    // 255 gives 255 for a clear bit and 0 for a set bit; the > 255 branch is not
                    // reached.
                    int factor = (0xff * nsrcAlpha) / 0xff;
                    factor = factor > 255 ? 0 : (255 - factor);
                    rfactor = gfactor = bfactor = factor;

                    
                    
                    // With factor 255, (127 + 255 * c) / 255 equals c for any c from 0 to 255,
                    // because 127 is less than 255.
                    int nfactor = (0x7f + (rfactor * (dstRed)))/(0xff);
                    int ngfactor = (0x7f + (gfactor * (dstGreen)))/(0xff);
                    int nbfactor = (0x7f + (bfactor * (dstBlue)))/(0xff);
                    // Red, green and blue are repacked without bits 24 to 31.
                    dstPixel = (nfactor << 0x10) | (ngfactor << 0x8) | nbfactor;

                    dstSurfaceBufferData[dstIndex] = dstPixel;
                }
            }
        }
    }
}
