/*
 * Rewrites an 8-bit alpha destination surface in place using only the alpha byte of each pixel of
 * an int-packed mask image held since construction. compose iterates every box of the destination
 * clip, or the drawable extent when the clip is null, row by row. It reads the destination byte
 * and the mask pixel at the matching offset from dstX, dstY. The new alpha adds the mask alpha
 * weighted by a capped factor from the uncovered destination to the old alpha weighted by an
 * inverted factor from the uncovered mask. That pairing of capped and inverted factors is the
 * reverse of ComposeDisjointAtop.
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

public class ComposeDisjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;


    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Stride is the image width, so mask rows are packed one int per pixel with no padding.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the entire drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // blend factors from mask alpha and destination alpha
                    
                    int faDivA = mv >>> 24;
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255*(0xff - (dv&0xFF))) / faDivA );
                    // faA is only capped, not inverted. A zero mask alpha gives 255, which the
                    // mask alpha then weights to 0.
                    faA = (faA > 0xff ? 0xff : faA);
                    
                    int fbDiv = dv & 0xFF;
                    // A zero dv takes MAX_VALUE and is inverted to 0. A mask alpha of 255 makes
                    // the numerator 0 and fbA 255.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((255*(0xff - (mv >>> 24))) / fbDiv );
                    fbA = (fbA > 0xff ? 0 : 0xff - fbA);
                    
                    
                    // For example, dv=100 and mask alpha 200 give faA=197 and fbA=255-140=115, so
                    // da=(39400+11500+127)/255=200.
                    int da = ((mv >>> 24)*faA + (dv&0xFF)*(fbA) + 127)/255;  
                    
                    // A full mask always yields 255: mask alpha 255 gives fbA=255 and faA=255-dv,
                    // so da=(65025+127)/255=255. A zero dv gives a faA ratio of at least 255,
                    // capped to 255, so da equals the mask alpha.
                    if (da > 0xff) da = 0xff;
                    
                    dstRawStorage[dstix] = (byte)da;
                    
                    dstix++;
                    maskix++;
                    
                }
            }
        }        
    }
}
