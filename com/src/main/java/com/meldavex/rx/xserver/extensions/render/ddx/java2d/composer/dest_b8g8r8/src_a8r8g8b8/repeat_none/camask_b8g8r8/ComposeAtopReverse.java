/*
 * Scales each destination pixel inside the clip by the source alpha times the matching channel of
 * a b8g8r8 component-alpha mask, writing in place into the destination surface's int array. Clip
 * boxes are first cut to where the unrepeated source lands, given srcX/srcY and dstX/dstY, and the
 * mask's origin is the clipped destination origin. Source, destination and mask indices then step
 * together along each row of each box. Every channel is rounded to nearest before the three are
 * packed back with a zero top byte.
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

/**
 * Scales destination colour by the source alpha times a b8g8r8 component-alpha mask. Only the
 * source alpha is read, and the source extent limits the area written.
 */
public class ComposeAtopReverse implements IComposer {
    /**
     * Component-alpha mask with red in bits 0-7, green in 8-15 and blue in 16-23, read on every
     * compose call.
     */
    private final BufferedImage maskImage;
    
    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Walks each clip box, narrows it to the placed source, and rewrites covered destination
     * pixels in place.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        
        final ISurfaceBuffer dstBuf = dstDrawable.getBuffer();
        final int[] dstIA = (int[])dstBuf.getRawStorage();
        final int dstStride = dstBuf.getStorageStride();
        
        final ISurfaceBuffer sBuf = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] sIA = (int[])sBuf.getRawStorage();
        final int sourceStride = sBuf.getStorageStride();

        // getData hands back a copy of the mask, so this array is only read; rows are indexed by
        // the image width.
        final int[] mIA = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // A null clip covers the entire destination drawable.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        int compX = srcX;
        int compY = srcY;
        int compdstX = dstX;
        int compdstY = dstY;
        // Example: srcX -4 and dstX 6 give compdstX 10 and compX 0, so the first source column
        // written lands on destination column 10.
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
            
            // Each delta is the destination-minus-source offset, dstX - srcX and dstY - srcY.
            final int sxdelta = compdstX - compX;
            final int sydelta = compdstY - compY;
            
            int verifyX1 = clX1;
            int verifyY1 = clY1;
            int verifyX2 = clX2;
            int verifyY2 = clY2;

            // The left and top edges are raised to the placed source origin so no pixel before it
            // is written and the source index stays non-negative.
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
                // Destination column x reads source column x - sxdelta on row y - sydelta, the
                // inverse of the placement.
                int srcix = (y-sydelta)*sourceStride+(verifyX1-sxdelta);
                int dstix = y*dstStride+verifyX1;
                // The mask's row 0 and column 0 align with compdstY and compdstX.
                int maskix = (y-compdstY)*maskStride+(verifyX1-compdstX);
                for (int x = verifyX1; x<verifyX2; x++) {
                    // Only the top byte of the source pixel, its alpha, is kept.
                    int sa = sIA[srcix]>>>24;
                    int dv = dstIA[dstix];  
                    
                    // Compute the composition of this pixel.
                    int mv = mIA[maskix];
                    // fb truncates: alpha 128 under mask 255 gives 128, so destination 200 becomes
                    // (25600+127)/255 = 100; alpha 0 or mask 0 clears the channel.
                    int fbR = sa*(mv&0xFF)/255;
                    int fbG = sa*((mv>>>8)&0xFF)/255;
                    int fbB = sa*((mv>>>16)&0xFF)/255;                    
                    int dr,dg,db;
                    // The product is at most 255*255, so no clamp is needed. Rounding to nearest,
                    // mask 255 under an opaque source keeps 200 as (51000+127)/255 = 200.
                    dr = (((dv&0xFF)*fbR + 127)/255);
                    dg = ((((dv>>>8)&0xFF)*fbG+ 127)/255);
                    db = ((((dv>>>16)&0xFF)*fbB + 127)/255);
                    // Red goes back to bits 0-7 and blue to 16-23, matching the b8g8r8 layout it
                    // was read from.
                    dstIA[dstix] = db<<16|dg<<8|dr;
                    
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
