package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Reverse atop composition of the source image with the destination image.
 * 
 * Source and Destination Factors:
 * Fs = Bv / Bca
 * Fd = 1 - (Av / Aca)
 * 
 * Resultant Composition:
 * Bv + (Av * (Bv / Bca))
 * ca + (cb * (Av / Aca))
 * 
 * Terms Used:
 * Av  - Source Alpha Value
 * Bv  - Destination Alpha Value
 * Aca - Premultiplied Source Alpha Value
 * Bca - Premultiplied Destination Alpha Value
 * 
 *           Fs              Fd
 * Pica => Alpha_so x (Source Component) + Alpha_do x (Dest Component)
 *           1                1
 * Pica => (Source Component) + (Dest Component)
 */
public class ComposeAtopReverse implements IComposer {
    
    public ComposeAtopReverse() {}
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be an int array with one pixel per element, and the stride counts
        // elements.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only the first source byte is read, so every pixel is scaled by the same alpha. An empty
        // source array throws here even when the clip is empty.
        byte sv = srcRawStorage[0];
        int fa, dvPC, dr, dg, db;
        
        //use the whole drawable when no clip is given
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        //compose each surface rectangle
        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for(int y = dy1; y < dy2; ++y) {
                //compose the pixels for this scanline
                int dix = (y * dstStride) + dx1;
                for(int x = dx1; x < dx2; ++x) {
                    //get the destination color
                    dvPC = dstRawStorage[dix];
                    //calculate the alpha factors
                    fa = (sv & 0xFF); // Fs = (Av / Aca).
                    //scale each color component with rounding
                    dr = ((dvPC & 0xFF) * fa + 0x7F) / 255;
                    dg = (((dvPC >>> 8) & 0xFF) * fa + 0x7F) / 255;
                    db = (((dvPC >>> 16) & 0xFF) * fa + 0x7F) / 255;
                    //compute the premultiplied result
                    dstRawStorage[dix] = (db << 16 | dg << 8 | dr);
                    //increment on the next pixel
                    ++dix;
                }
            }
        }
    }
}
