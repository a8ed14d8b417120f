/*
 * Scales an 8-bit alpha destination surface in place by a factor taken from the alpha byte of each
 * pixel of an int-packed mask image held since construction. compose walks each box of the
 * destination clip, or the whole drawable extent if the clip is null. It pairs every destination
 * byte with the mask pixel at the same offset from dstX, dstY. The mask alpha only shapes the
 * factor and is not added to the result, so the new alpha never exceeds the old one.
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

public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;


    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // One int per mask pixel, with a stride equal to the image width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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
                    
                    // blend factor from mask alpha and destination alpha
                    
                    int fbDiv = dv & 0xFF;
                    // The numerator is the mask's uncovered part. A zero dv gives fbA=0, and a
                    // full mask alpha gives fbA=255 so the pixel keeps dv. A zero mask alpha gives
                    // a ratio of at least 255, so fbA=0 and the pixel clears.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((255*(0xff - (mv >>> 24))) / fbDiv );
                    fbA = (fbA > 0xff ? 0 : 0xff - fbA);
                    
                    // No cap is needed because fbA is at most 255, so da cannot exceed dv. For
                    // example, dv=100 and mask alpha 200 give 255*55/100=140, fbA=115, and
                    // da=(11500+127)/255=45.
                    int da = ((dv&0xFF)*(fbA) + 127)/255;  
                    
                    dstRawStorage[dstix] = (byte)da;
                    
                    dstix++;
                    maskix++;
                    
                }
            }
        }        
    }
}
