package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint Out applied to the destination. Each destination channel is scaled by 255 minus (source
 * alpha x mask channel / Da), floored at 0. Only the source alpha is read.
 */
public class ComposeConjointOutReverse
    implements IComposer
{

    private final BufferedImage maskImage;
    
    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, 
            Region dstClipOnSurface,
            int srcX, int  srcY,
            int dstX, int dstY) {
    
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        // Get the data
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
    
        // getData copies the mask, so reads never change maskImage. Rows are image width ints
        // apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        
        // A null clip means the whole drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin is (dstX, dstY) on the surface, and clip boxes must lie inside
                // the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) 
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
        
                    // dstFactor = max(255 - Sa x Ma / Da, 0) per component
                    //             (0 if Da == 0)
                    int fbDiv = dv >>> 24;
                    // With Da 0 every factor becomes 0, so such a pixel is written as all zero.
                    // Example: Sa 255, Ma 100 and Da 200 give 127, so the factor is 128.
                    int fbA = (fbDiv == 0) ? 0x7FFFFFFF : ((sa * (mv >>> 24)) / fbDiv);
                    int fbR = (fbDiv == 0) ? 0x7FFFFFFF : ((sa * (mv >>> 16 & 0xFF)) / fbDiv);
                    int fbG = (fbDiv == 0) ? 0x7FFFFFFF : ((sa * (mv >>> 8 & 0xFF)) / fbDiv);
                    int fbB = (fbDiv == 0) ? 0x7FFFFFFF : ((sa * (mv & 0xFF)) / fbDiv);

                    // Sa x Ma equal to 255 x Da gives a ratio of 255 and therefore a factor of 0.
                    fbA = (fbA > 255) ? 0 : (255 - fbA);
                    fbR = (fbR > 255) ? 0 : (255 - fbR);
                    fbG = (fbG > 255) ? 0 : (255 - fbG);
                    fbB = (fbB > 255) ? 0 : (255 - fbB);
                    
                    int da, dr, dg, db;
                    // This is a rounded divide by 255. Example: Dc 200 with factor 128 gives 25727
                    // / 255 = 100.
                    da = (((dv >>> 24)         * fbA) + 0x7F) / 0xFF;
                    dr = (((dv >>> 16 & 0xFF)  * fbR) + 0x7F) / 0xFF;
                    dg = (((dv >>>  8 & 0xFF)  * fbG) + 0x7F) / 0xFF;
                    db = (((dv        & 0xFF)  * fbB) + 0x7F) / 0xFF;
                    
                                
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
