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
 * Conjoint Out with a per-channel mask. The repeated source pixel, weighted by the mask, is scaled
 * per channel by 255 minus the In factor, floored at 0. The old destination colour is discarded.
 */
public class ComposeConjointOut
    implements IComposer
{

    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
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

        // The source is one repeated pixel, read once for all destination pixels.
        int sv = srcRawStorage[0];
        
        // getData copies the mask, so reads never change maskImage. Rows are image width ints
        // apart.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        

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
                
                for (int x = dx1; x < dx2; x++) {
                    
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // srcFactor = max(255 - 255 x 255 x Da / (Sa x Ma), 0) per component
                    int sa = sv >>> 24;
                    int faDivA = sa * (mv >>> 24), faDivR = sa * (mv >>> 16 & 0xFF), faDivG = sa * (mv >>> 8 & 0xFF), faDivB = sa * (mv & 0xFF);
                    // A zero divisor yields the sentinel, which the step below turns into a
                    // factor of 0.
                    int faA = (faDivA == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivA);
                    int faR = (faDivR == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivR);
                    int faG = (faDivG == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivG);
                    int faB = (faDivB == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivB);
                    
                    // A ratio of exactly 255 also gives 0. Example: Sa 255, Da 64 and Mc 128 give
                    // 127, so the factor is 128; Da 200 and Mc 100 give 510, so the factor is 0.
                    faA = (faA > 255) ? 0 : (255 - faA);
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);
                    

                    int da, dr, dg, db;
                    // This is a rounded divide by 255. Example: a source channel of 255 under
                    // mask 255 with factor 128 gives 32767 / 255 = 128.
                    da = (((((sv >>> 24) * (mv >>> 24) + 0x7F) / 0xFF) * faA) + 0x7F) / 0xFF;
                    dr = (((((sv >>> 16 & 0xFF) * (mv >>> 16 & 0xFF) + 0x7F) / 0xFF) * faR) + 0x7F) / 0xFF;
                    dg = (((((sv >>> 8 & 0xFF) * (mv >>> 8 & 0xFF) + 0x7F) / 0xFF) * faG) + 0x7F) / 0xFF;
                    db = (((((sv        & 0xFF) * (mv        & 0xFF) + 0x7F) / 0xFF) * faB) + 0x7F) / 0xFF;                

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
