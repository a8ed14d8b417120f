/*
 * Rewrites an 8-bit alpha destination surface in place from the alpha byte of each pixel of an
 * int-packed mask image held since construction. compose walks every box of the destination clip,
 * row by row. For each destination byte it reads the mask pixel at the same offset from dstX, dstY
 * and writes a new alpha that always keeps the full mask alpha and adds a share of the old alpha.
 * The colour bytes of the mask are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOver implements IComposer {

    /**
     * Mask read through a DataBufferInt, so it must be backed by int pixels or the cast in compose
     * throws.
     */
    private final BufferedImage maskImage;


    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must store one byte per pixel; the cast throws otherwise, and the
        // indexing below steps one byte per column.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // maskStride is the image width, so the mask is indexed as one int per pixel with no row
        // padding, and its origin lines up with dstX, dstY on the destination.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Box edges are exclusive: rows dy1 to dy2-1 and columns dx1 to dx2-1, in surface
            // coordinates.
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // blend factors from mask alpha and destination alpha
                    
                    int fbDiv = dv & 0xFF;
                    // Once mask alpha reaches dv the ratio is at least 255, so fbA is 0 and the
                    // result is just the mask alpha, e.g. dv=100 and mask alpha 200 give
                    // da=(51000+127)/255=200.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((255*(mv >>> 24)) / fbDiv );
                    fbA = (fbA > 0xff ? 0 : 0xff - fbA);
                    
                    // The first term is the mask alpha scaled by 255. For
                    // example, dv=128 and mask alpha 64 give fbA=128 and
                    // da=(16320+16384+127)/255=128.
                    int da = ((mv >>> 24)*0xff + (dv&0xFF)*(fbA) + 127)/255;  
                    
                    // Caps at 255 so the byte cast cannot wrap; the stored byte is read back with
                    // & 0xFF.
                    if (da > 0xff) da = 0xff;
                    
                    dstRawStorage[dstix] = (byte)da;
                    
                    dstix++;
                    maskix++;
                    
                }
            }
        }
    }

}
