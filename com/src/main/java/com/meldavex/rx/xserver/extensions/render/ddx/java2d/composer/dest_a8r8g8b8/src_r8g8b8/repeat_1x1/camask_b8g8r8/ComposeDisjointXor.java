/*
 * Combines a single repeated source pixel, weighted per channel by a mask, with an a8r8g8b8
 * destination using disjoint Xor, and writes the result in place. For each pixel, compose derives
 * Fa from the destination alpha over the mask channel and Fb from one minus the mask channel over
 * the destination alpha. Each factor is capped at 255; the two weighted terms are then summed and
 * the sum is clamped. The clip region, or the drawable's extents when it is null, is walked box by
 * box and row by row, with the mask placed at (dstX, dstY).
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

public class ComposeDisjointXor implements IComposer {

    private final BufferedImage maskImage;
    
    public ComposeDisjointXor(BufferedImage maskImage) {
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
        // Only the first source pixel is read and its alpha byte is ignored, so the source is
        // treated as opaque everywhere.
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
                // Indices aren't bounds-checked, so the clip boxes must fall inside the mask
                // rectangle.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;
                    
                    int faA = 255 * (255 - (dv >>> 24))/faDivA;
                    // A zero mask channel here, or a zero dest alpha below, yields MAX_VALUE,
                    // which the clamps reduce to 255, a factor of 1.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))/faDivB;
                    
                    if (faA> 255) faA = 255;
                    if (faR> 255) faR = 255;
                    if (faG> 255) faG = 255;
                    if (faB> 255) faB = 255;

                    int fbDiv = (dv >>> 24);
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0/fbDiv);
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - (mv & 0xFF)))/fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - ((mv >>> 8) & 0xFF)))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255 - ((mv >>> 16) & 0xFF)))/fbDiv;

                    if (fbA> 255) fbA = 255;
                    if (fbR> 255) fbR = 255;
                    if (fbG> 255) fbG = 255;
                    if (fbB> 255) fbB = 255;
                    
                    // fbA only matters when dest alpha is 0, and there it is multiplied by 0. So
                    // da is 255 minus dest alpha: alpha 100 gives (39525 + 127)/255 = 155.
                    int da = (255*faA + (dv >>> 24)*fbA + 127)/255;
                    if (da > 255) da = 255;
                    // faDivR*faR forms mask times Fa before a first rounding. Example: dest alpha
                    // 100, mask red 128, source red 200 and dest red 50 make both factors clamp to
                    // 255. The source term is then 6528127/255 = 25600, and (25600 + 12750 +
                    // 127)/255 = 150.
                    int dr = ((((sv >>> 16) & 0xFF)*faDivR*faR + 127)/255 + ((dv >>> 16) & 0xFF)*fbR + 127)/255;
                    if (dr > 255) dr = 255;
                    int dg = ((((sv >>> 8) & 0xFF)*faDivG*faG + 127)/255 + ((dv >>> 8) & 0xFF)*fbG + 127)/255;
                    if (dg > 255) dg = 255;
                    int db = ((((sv) & 0xFF)*faDivB*faB + 127)/255 + ((dv) & 0xFF)*fbB + 127)/255;
                    if (db > 255) db = 255;
                    
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix = dstix + 1;  
                    maskix = maskix + 1;  
                }
            }
        }
    }
}
