/*
 * Composites an a8r8g8b8 source through a b8g8r8 component-alpha mask onto a b8g8r8 destination in
 * place, one clip box at a time. Each box is cut to where the unrepeated source lands, given
 * srcX/srcY and dstX/dstY. Source, destination and mask indices then advance together along each
 * row, with the mask's origin at the clipped destination origin. Per channel, the source is
 * weighted by a factor derived from the mask alone and the destination by source alpha times mask
 * over 255; the rounded sum is capped at 255. The destination alpha is treated as 1.0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Component-alpha mask whose red, green and blue sit in bits 0-7, 8-15 and 16-23, read on
     * every compose call.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Visits each clip box, narrows it to the placed source, and overwrites covered destination
     * pixels with the per-channel combination below.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        
        final ISurfaceBuffer dstBuf = dstDrawable.getBuffer();
        final int[] dstIA = (int[])dstBuf.getRawStorage();
        final int dstStride = dstBuf.getStorageStride();
        
        final ISurfaceBuffer sBuf = srcDrawable.getBuffer();
        final int[] sIA = (int[])sBuf.getRawStorage();
        final int sourceStride = sBuf.getStorageStride();
        
        // The raster from getData is a copy, so this array is only read; indexing uses the image
        // width as the row length.
        final int[] mIA = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // A null clip means the full destination drawable.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        int compX = srcX;
        int compY = srcY;
        int compdstX = dstX;
        int compdstY = dstY;
        // Example: srcY -6 and dstY 1 give compdstY 7 and compY 0, so the first source row used
        // lands on destination row 7.
        if (compX < 0) {
            // The source is outside of the surface on the left.
            compdstX = compdstX - compX;
            compX = 0;
        }
        if (compY < 0) {
            // The source is outside of the surface on the top.
            compdstY = compdstY - compY;
            compY = 0;
        }
        
        final Point surfaceOffset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        final int verifiedSX2 = srcPicture.getDrawable().getWidth() + surfaceOffset.x;
        final int verifiedSY2 = srcPicture.getDrawable().getHeight() + surfaceOffset.y;
        
        for (Box box : dstClipOnSurface) {
            final int clX1 = box.getX1();
            final int clY1 = box.getY1();
            final int clX2 = box.getX2();
            final int clY2 = box.getY2();
            
            // Each delta is dstX - srcX or dstY - srcY, whether or not the adjustment above ran.
            final int sxdelta = compdstX - compX;
            final int sydelta = compdstY - compY;
            
            int verifyX1 = clX1;
            int verifyY1 = clY1;
            int verifyX2 = clX2;
            int verifyY2 = clY2;

            // The box is raised to the placed source origin so no destination pixel before it is
            // written and srcix never starts negative.
            if (verifyX1 < compX+sxdelta) {
                verifyX1 = compX+sxdelta;
            }
            if (verifyY1 < compY+sydelta) {
                verifyY1 = compY+sydelta;
            }
            
            // The extent of the source.  We cannot repeat.
            if (verifyX2 > verifiedSX2+sxdelta) {
                verifyX2 = verifiedSX2+sxdelta;
            }
            if (verifyY2 > verifiedSY2+sydelta) {
                verifyY2 = verifiedSY2+sydelta;
            }
            for (int y = verifyY1; y<verifyY2; y++) {
                // The inverse of the placement: destination x reads source column x - sxdelta on
                // row y - sydelta.
                int srcix = (y-sydelta)*sourceStride+(verifyX1-sxdelta);
                int dstix = y*dstStride+verifyX1;
                // Mask coordinates are measured from compdstX and compdstY.
                int maskix = (y-compdstY)*maskStride+(verifyX1-compdstX);
                for (int x = verifyX1; x<verifyX2; x++) {
                    int sv = sIA[srcix];
                    int dv = dstIA[dstix];  
                    
                    // Compute the composition of this pixel.
                    int mv = mIA[maskix];

                        // Compute the inverse source factor from the mask, capped at 0 to avoid overflow.
                    int faDivR = mv&0xFF;
                    int faDivG = (mv>>>8)&0xFF;
                    int faDivB = (mv>>>16)&0xFF;
                    // 65025 divided by a mask value from 1 to 255 is at least 255, and mask 0
                    // yields Integer.MAX_VALUE without dividing, so the branches below give fa 0
                    // in each case: mask 255 gives 255 - 255 = 0, mask 100 gives 650 and so 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255*255)/faDivB;
                    if (faR > 255) {
                        faR = 0;
                    } else {
                        faR = 255-faR;
                    }
                    if (faG > 255) {
                        faG = 0;
                    } else {
                        faG = 255-faG;
                    }
                    if (faB > 255) {
                        faB = 0;
                    } else {
                        faB = 255-faB;
                    }
                        // Compute the mask factor for the destination, capped at 255 to avoid overflow.
                    int fbDiv = 255; // The destination always has alpha 1.0;
                    // This equals the source alpha times the mask value over 255. For example, an
                    // opaque source and mask 100 give fb 100.
                    int fbR = ((sv>>>24)*(mv&0xFF))/fbDiv;
                    int fbG = ((sv>>>24)*((mv>>>8)&0xFF))/fbDiv;
                    int fbB = ((sv>>>24)*((mv>>>16)&0xFF))/fbDiv;
                    // Source alpha and mask are each at most 255, so fb is at most 255*255/255 =
                    // 255 before this cap.
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }
                        // Combine source and destination per channel.
                    int dr,dg,db;
                    // Source red (bits 16-23) pairs with destination red (bits 0-7). With fa at 0,
                    // the result is the destination scaled by fb and rounded: destination 200 and
                    // fb 128 give (25600+127)/255 = 100.
                    dr = (((sv>>>16)&0xFF)*faR + (dv&0xFF)*fbR + 127)/255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    // Green reads bits 8-15 of source, destination and mask alike; blue pairs
                    // source bits 0-7 with destination and mask bits 16-23.
                    dg = ((((sv>>>8)&0xFF)*faG + ((dv>>>8)&0xFF)*fbG + 127)/255);
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((sv&0xFF)*faB + ((dv>>>16)&0xFF)*fbB + 127)/255);
                    if (db > 255) {
                        db = 255;
                    }
                    // Channels go back in b8g8r8 order with bits 24-31 left at zero.
                    dstIA[dstix] = db<<16|dg<<8|dr;
                    
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
