/*
 * Blends one repeated source pixel through a packed ARGB mask onto the destination surface with
 * the conjoint Over rule, keeping part of the old destination. compose reads the source pixel
 * once, resolves a null clip to the drawable extents and walks each clip box row by row, with the
 * mask index offset from the destination by dstX and dstY. For each pixel it computes four
 * destination factors from source alpha, the mask channels and destination alpha. It then adds the
 * mask-weighted source to the scaled destination and clamps each channel.
 */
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
 * Conjoint Over with a per-channel mask. The source weighted by the mask is added to the destination
 * scaled per channel by 255 minus (source alpha x mask channel / Da), floored at 0. Each sum is
 * clamped to 255.
 */
public class ComposeConjointOver
    implements IComposer
{

    /**
     * The mask is addressed with its width as stride and read through a DataBufferInt cast, so it
     * must be an int-backed image that covers the clip shifted by dstX and dstY.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, 
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX, int  srcY,
            int dstX, int dstY) {
    
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        // Get the data
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
    
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Element 0 serves as the source colour at every destination position.
        int sv = srcRawStorage[0];
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        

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
                // The mask row is y - dstY and the column starts at dx1 - dstX; both indices then
                // advance by one per pixel.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

               
                    // Fs = 1
                    // Fd = max(255 - Sa x Ma / Da, 0) per component
                    int fbDiv = dv >>> 24;
                    // With Da 0, the sentinel exceeds 255 and the factor below becomes 0, so the
                    // pixel becomes the mask-weighted source alone. Example: Sa 255, Ma 100 and Da
                    // 200 give 127, so fbA becomes 128.
                    int fbA = (fbDiv == 0) ? 0x7FFFFFFF : (((sv >>> 24) * (mv >>> 24)) / fbDiv);
                    int fbR = (fbDiv == 0) ? 0x7FFFFFFF : (((sv >>> 24) * (mv >>> 16 & 0xFF)) / fbDiv);
                    int fbG = (fbDiv == 0) ? 0x7FFFFFFF : (((sv >>> 24) * (mv >>> 8 & 0xFF)) / fbDiv);
                    int fbB = (fbDiv == 0) ? 0x7FFFFFFF : (((sv >>> 24) * (mv & 0xFF)) / fbDiv);

                    // This floors the factor at 0 so it never goes negative; a ratio of exactly
                    // 255 also gives 0.
                    fbA = (fbA > 255) ? 0 : (255 - fbA);
                    fbR = (fbR > 255) ? 0 : (255 - fbR);
                    fbG = (fbG > 255) ? 0 : (255 - fbG);
                    fbB = (fbB > 255) ? 0 : (255 - fbB);
                    
                    int da, dr, dg, db;
                    // The sum reaches at most 130177, which fits in an int, and its quotient can
                    // reach 510, hence the clamp. Example: Sa 128, Ma 255, Da 200 and fbA 128 give 32640 +
                    // 25600 + 127 = 58367, which divides to 228.
                    da = (((mv >>> 24) * (sv >>> 24))         + ((dv >>> 24)         * fbA) + 0x7F) / 0xFF;
                    if (da > 255) da = 0xff;
                    
                    dr = (((mv >>> 16 & 0xFF) * (sv >>> 16 & 0xFF))  + ((dv >>> 16 & 0xFF)  * fbR ) + 0x7F) / 0xFF;
                    if (dr > 255) dr = 0xff;

                    dg = (((mv >>>  8 & 0xFF) * (sv >>>  8 & 0xFF))  + ((dv >>>  8 & 0xFF)  * fbG ) + 0x7F) / 0xFF;
                    if (dg > 255) dg = 0xff;

                    db = (((mv        & 0xFF) * (sv        & 0xFF))  + ((dv        & 0xFF)  * fbB ) + 0x7F) / 0xFF;
                    if (db > 255) db = 0xff;
                    
                                
                    // Each channel was clamped to 255 above, so the four shifted bytes cannot
                    // overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
