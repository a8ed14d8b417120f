/*
 * Applies the reversed conjoint-In composite with a per-channel mask to an ARGB destination in
 * place, scaling each destination channel by a factor taken from its mask channel over destination
 * alpha. Only destination and mask pixels are read; the source picture supplies just its extent,
 * which bounds the area touched. compose defaults a null clip to the drawable extents, cuts each
 * box to the mapped source rectangle and rewrites the pixels row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {
    /**
     * Mask whose origin lines up with dstX/dstY on the destination, read as packed ints with red
     * in bits 16-23.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // getData copies the raster, so the mask is only read. The width acts as row stride, so
        // the backing array must be int-based with no row padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin moves the destination start by the same amount, so dstX - srcX
        // stays the same while the drawn area and the mask origin shift right or down.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clipping to the source extent limits which destination pixels change, even though
            // the source is never sampled.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            
            for(int y = dy1; y < dy2; y++) {
                // No source index is kept, because source pixels are never read.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                
                for(int x = dx1; x < dx2; x++) {
                
                    int dv = dstRawStorage[dstix];
                    
                    int mv = maskRawStorage[maskix];
                    
                    // fbA = min(1, 1 / da)
                    // fbR = min(1, mr / da)
                    // fbG = min(1, mg / da)
                    // fbB = min(1, mb / da)
                    
                    int fbDiv = dv >>> 24;
                    
                    // For any alpha from 1 to 255, 65025 / da is at least 255, so after the clamp
                    // fbA is 255 and alpha comes out unchanged; for example, da 128 gives 508,
                    // which clamps to 255. A zero alpha gives MAX_VALUE for every factor, which
                    // also clamps to 255, so such pixels are written back unchanged.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 65025 / fbDiv;
                    // With da 128 and mr 64, 16320 / 128 gives 127, so red is roughly halved. Any
                    // mask channel at or above da clamps to 255.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv & 0xff)) / fbDiv;
                    
                    if(fbA > 255)
                        fbA = 255;
                    
                    if(fbR > 255)
                        fbR = 255;
                    
                    if(fbG > 255)
                        fbG = 255;
                    
                    if(fbB > 255)
                        fbB = 255;
                    
                    // Adding 127 before dividing by 255 rounds to nearest, and a factor of 255
                    // returns the channel exactly, since c * 255 + 127 divided by 255 is c.
                    int da = (((dv >>> 24) * fbA + 127) / 255);
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dv) & 0xff) * fbB + 127) / 255;
                    
                    // Packs the channels back into bits 24, 16, 8 and 0; each is at most 255, so
                    // no field overlaps.
                    dstRawStorage[dstix] = (((da) << 24) | (dr << 16) | (dg << 8) | db);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
    
}
