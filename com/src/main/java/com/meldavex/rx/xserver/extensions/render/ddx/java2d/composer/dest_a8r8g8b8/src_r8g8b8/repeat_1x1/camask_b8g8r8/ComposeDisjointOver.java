/*
 * Adds a single repeated source pixel, scaled per channel by a mask, onto an a8r8g8b8 surface and
 * keeps part of the existing color, writing the result in place. compose reads the one source
 * pixel once. It then visits each box of the clip region row by row, or the drawable's full
 * extents when the clip is null, using matched destination and mask indices. The mask is addressed
 * relative to (dstX, dstY), and its width serves as its stride.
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

/**
 * In Disjoint Over, Fa is 1, so the masked source is added in full. The destination is added scaled by Fb
 * = min(1, (1 - mask channel) / dest alpha).
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * One int per pixel, with the red factor in the low byte and blue in bits 16–23, the reverse
     * of the destination's byte order.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Element 0 is the only source pixel read; its alpha byte is ignored, which matches Fa =
        // 1.
        int sv = srcRawStorage[0];
        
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
                // There is no bounds check: each clip box must map inside the mask, or the index
                // wraps into the next mask row or runs off the array.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    int fbDiv = (dv >>> 24);
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0/fbDiv);
                    // A zero dest alpha gives MAX_VALUE, and the clamp turns it into 255, so the
                    // whole destination color is kept. Example: dest alpha 200 and mask red 200
                    // give 255*55/200 = 70.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - (mv & 0xFF)))/fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - ((mv >>> 8) & 0xFF)))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - ((mv >>> 16) & 0xFF)))/fbDiv;
                    
                    if (fbA> 255) fbA = 255;
                    if (fbR> 255) fbR = 255;
                    if (fbG> 255) fbG = 255;
                    if (fbB> 255) fbB = 255;
                    
                    // The product of dest alpha and fbA is zero in both cases, since fbA is 0
                    // unless alpha is 0. So da is (65025 + 127)/255 = 255 for every pixel.
                    int da = (255*255 + (dv >>> 24)*fbA + 127)/255;
                    if (da > 255) da = 255;
                    // The two terms can sum past 255, hence the clamp. Example: source red 100 under
                    // a full mask channel and dest red 200 with fbR 255 give
                    // (25500 + 51000 + 127)/255 = 300, clamped to 255.
                    int dr = ((mv & 0xFF)*(sv >>> 16 & 0xFF) + (dv >>> 16 & 0xFF)*fbR + 127)/255;
                    if (dr > 255) dr = 255;
                    int dg = (((mv >>> 8) & 0xFF)*(sv >>> 8 & 0xFF) + (dv >>> 8 & 0xFF)*fbG + 127)/255;
                    if (dg > 255) dg = 255;
                    int db = (((mv >>> 16) & 0xFF)*(sv & 0xFF) + (dv & 0xFF)*fbB + 127)/255;
                    if (db > 255) db = 255;
                    
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix = dstix + 1;  
                    maskix = maskix + 1;  
                }
            }
        }
    }
}
