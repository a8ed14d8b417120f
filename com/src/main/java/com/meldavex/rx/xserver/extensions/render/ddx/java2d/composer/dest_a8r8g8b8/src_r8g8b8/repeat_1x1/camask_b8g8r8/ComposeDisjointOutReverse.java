/*
 * Scales each destination pixel of an a8r8g8b8 surface in place by the disjoint OutReverse factor
 * Fb = min(1, (1 - mask channel) / dest alpha), and never reads the source. compose walks each box
 * of the clip region row by row, or the whole drawable when no clip is given. It steps a
 * destination index and a mask index together, with the mask's origin at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOutReverse implements IComposer {

    /**
     * Per-channel mask with red in the low byte and blue in bits 16–23; its width is used as the
     * row stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = (dv >>> 24);
                    // A dest alpha of 0 gives MAX_VALUE, which the clamps below turn into 255, so
                    // the color channels of such a pixel are kept unchanged.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0/fbDiv);
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - (mv & 0xFF)))/fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - ((mv >>> 8) & 0xFF)))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - ((mv >>> 16) & 0xFF)))/fbDiv;

                    if (fbA> 255) fbA = 255;
                    if (fbR> 255) fbR = 255;
                    if (fbG> 255) fbG = 255;
                    if (fbB> 255) fbB = 255;
                    
                    // fbA is 0 whenever dest alpha is nonzero, and when dest alpha is 0 the
                    // product is 0 anyway, so every written pixel ends up with alpha 0.
                    int da = (((dv >>> 24))*fbA + 127)/255;
                    // Example: dest alpha 200, mask red 100 and dest red 180 give fbR = 39525/200
                    // = 197, then (35460 + 127)/255 = 139.
                    int dr = (((dv >>> 16) & 0xFF)*fbR + 127)/255;
                    int dg = (((dv >>> 8) & 0xFF)*fbG + 127)/255;
                    int db = (((dv) & 0xFF)*fbB + 127)/255;
                    
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix = dstix + 1;  
                    maskix = maskix + 1;  
                }
            }
        }
    }
}
