package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Conjoint out composition of the source image with the destination image.
 * 
 * Source and Destination Factors:
 * Fs = 1 - (Bv / Bca) is (Av / Aca) > (1 - (Bv / Bca))
 * 0 otherwise
 * Fd = 0
 * 
 * Resultant Composition:
 * ca * (1 - (Bv / Bca)) if (Av / Aca) > (1 - (Bv / Bca))
 * 0 otherwise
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
public class ComposeConjointOut implements IComposer {
    
    public ComposeConjointOut() {}
    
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
        // An empty source array throws here, before any pixel is written, even when the clip is
        // empty.
        byte sv = srcRawStorage[0];
        int fa;
        
        
        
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
            // Boxes are half-open, so y2 and x2 are excluded. An empty region writes nothing.
            for(int y = dy1; y < dy2; ++y) {
                //compose the pixels for this scanline
                int dix = (y * dstStride) + dx1;
                for(int x = dx1; x < dx2; ++x) {
                    //calculate the alpha factors
                    //Fs = (Bv / Bca)
                    fa = 0xFF & (int) sv;
                    if(fa != 0) {
                        fa = 65025 / (0xFF & sv);
                    } else {
                        fa = Integer.MAX_VALUE;
                    }
                    fa = (fa > 255) ? 0 : (255 - fa);
                    // Every pixel inside the clip becomes zero, bits 24 to 31 included, whatever
                    // the source alpha. The old destination value is never read.
                    dstRawStorage[dix] = 0;
                    //increment on the next pixel
                    ++dix;
                }
            }
        }
    }
}
