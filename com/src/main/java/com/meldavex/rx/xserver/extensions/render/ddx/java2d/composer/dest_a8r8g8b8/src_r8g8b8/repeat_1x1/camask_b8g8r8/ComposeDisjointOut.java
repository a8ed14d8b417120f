/*
 * Composites a single repeated source pixel through a per-channel mask onto an a8r8g8b8 surface
 * with the disjoint Out operator, overwriting destination pixels in place. compose reads the one
 * source pixel once, then walks every box of the clip region row by row. It keeps two running
 * indices, one into the destination storage and one into the mask image, whose origin is pinned at
 * (dstX, dstY). Only the destination alpha feeds the result, through Fa, so the destination color
 * itself is discarded.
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
 * Disjoint Out for a one-pixel repeating r8g8b8 source through a per-channel b8g8r8 mask onto
 * a8r8g8b8. Each destination pixel is replaced by the source, scaled by the mask, times Fa, where Fa = min(1, (1 - dest
 * alpha) / mask channel).
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * One int per pixel, with the red factor in the low byte, green in the next byte and blue in
     * bits 16–23; the image width doubles as the mask row stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointOut(BufferedImage maskImage) {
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
        // Only element 0 is read, so the same source color is used for every pixel; its top byte
        // is never read, so the source counts as opaque.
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
                // Mask coordinates are destination coordinates minus (dstX, dstY); neither index
                // is bounds-checked, so each clip box has to lie inside the mask rectangle placed
                // there.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    int faDivR = mv & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;
                    
                    int faA = 255 * (255 - (dv >>> 24))/faDivA;
                    // A zero mask channel gives MAX_VALUE, which the clamp below turns into 255, a
                    // factor of 1. Example with dest alpha 100: mask red 200 gives 39525/200 =
                    // 197, and mask red 100 gives 395, clamped to 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))/faDivB;
                    
                    if (faA> 255) faA = 255;
                    if (faR> 255) faR = 255;
                    if (faG> 255) faG = 255;
                    if (faB> 255) faB = 255;
                    
                    // With faDivA fixed at 255, faA is exactly 255 minus dest alpha, so dest alpha
                    // 100 becomes 155.
                    int da = faA;
                    // Adding 127 before dividing by 255 rounds to nearest: masked source red 255 with
                    // faR 161 gives 41182/255 = 161.
                    int dr = (((((sv >>> 16) & 0xFF)*(mv & 0xFF) + 127)/255)*faR + 127)/255;
                    int dg = (((((sv >>> 8) & 0xFF)*((mv >>> 8) & 0xFF) + 127)/255)*faG + 127)/255;
                    int db = (((((sv) & 0xFF)*((mv >>> 16) & 0xFF) + 127)/255)*faB + 127)/255;
                    
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix = dstix + 1;  
                    maskix = maskix + 1;  
                }
            }
        }
    }
}
