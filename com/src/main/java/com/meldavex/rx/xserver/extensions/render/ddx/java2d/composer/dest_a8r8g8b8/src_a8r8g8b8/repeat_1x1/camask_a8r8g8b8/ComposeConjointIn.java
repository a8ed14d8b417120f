/*
 * Composites one repeated source pixel through a packed ARGB mask into the destination surface
 * buffer with the conjoint In rule. compose reads the source pixel once, then walks each box of
 * the clip region row by row. It keeps one index into the destination storage, taken in surface
 * coordinates, and one into the mask, offset by dstX and dstY. For each pixel it derives four
 * clamped factors from destination alpha, source alpha and the mask channels, scales the
 * mask-weighted source by them and overwrites the destination word.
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
 * Conjoint In with a per-channel mask. Each destination pixel becomes the source pixel weighted by
 * the mask and scaled per channel by a factor from destination alpha, source alpha and the matching
 * mask channel. The old destination colour is discarded.
 */
public class ComposeConjointIn
    implements IComposer
{

    /**
     * Mask pixels are addressed with the image width as stride, so the mask must cover the clip
     * boxes once they are shifted by dstX and dstY. Its raster must be backed by a DataBufferInt,
     * or the cast in compose throws.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointIn(BufferedImage maskImage) {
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

        // Only element 0 is read, so this one pixel stands for the source at every destination
        // position.
        int sv = srcRawStorage[0];
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // With no clip, the whole drawable extents become one region, so every pixel of the
        // drawable is rewritten.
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
                // Mask row and column are the destination coordinates minus dstY and dstX. For
                // example, a box starting at x 10 with dstX 4 starts at mask column 6.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
        
                    // srcFactor = min(255 x 255 x Da / (Sa x Ma), 255) per component
                    int sa = sv >>> 24;
                    int faDivA = sa * (mv >>> 24), faDivR = sa * (mv >>> 16 & 0xFF), faDivG = sa * (mv >>> 8 & 0xFF), faDivB = sa * (mv & 0xFF);
                    // A zero divisor yields a sentinel that the clamp below turns into a full
                    // factor of 255. Example: Sa 255, Da 200 and Mc 100 give 510, clamped to 255;
                    // Da 128 and Mc 255 give 128.
                    int faA = (faDivA == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivA);
                    int faR = (faDivR == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivR);
                    int faG = (faDivG == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivG);
                    int faB = (faDivB == 0) ? 0x7FFFFFFF : ((65025 * (dv >>> 24)) / faDivB);
                    
                    if (faA > 255) faA = 0xFF;
                    if (faR > 255) faR = 0xFF;
                    if (faG > 255) faG = 0xFF;
                    if (faB > 255) faB = 0xFF;

                    int da, dr, dg, db;
                    // Each channel is first weighted by the mask with a rounded divide by 255,
                    // then scaled by its factor with a second rounded divide. Example: Sa 255 and
                    // Ma 255 give 255, and with faA 128 that becomes 32767 / 255 = 128. Results
                    // stay within 0 to 255, so the shifts below cannot spill into a neighbouring
                    // byte.
                    da = (((((sv >>> 24) * (mv >>> 24) + 0x7F) / 0xFF) * faA) + 0x7F) / 0xFF;
                    dr = (((((sv >>> 16 & 0xFF) * (mv >>> 16 & 0xFF) + 0x7F) / 0xFF) * faR) + 0x7F) / 0xFF;
                    dg = (((((sv >>>  8 & 0xFF) * (mv >>>  8 & 0xFF) + 0x7F) / 0xFF) * faG) + 0x7F) / 0xFF;
                    db = (((((sv        & 0xFF) * (mv        & 0xFF) + 0x7F) / 0xFF) * faB) + 0x7F) / 0xFF;                
                
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
