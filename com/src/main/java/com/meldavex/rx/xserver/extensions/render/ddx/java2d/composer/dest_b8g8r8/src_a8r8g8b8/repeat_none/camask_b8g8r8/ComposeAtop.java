/*
 * Composites an a8r8g8b8 source through a b8g8r8 component-alpha mask onto a b8g8r8 destination,
 * writing in place into the destination surface's int array. Each clip box is narrowed to the
 * rectangle where the unrepeated source lands, placed by srcX/srcY and dstX/dstY. Indices into
 * source, destination and mask then advance together along each row, with the mask's origin at the
 * clipped destination origin. Each channel is rounded to nearest and capped at 255 before the
 * three are packed back.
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
 * Writes the source colour scaled by a b8g8r8 component-alpha mask plus the destination
 * scaled by the complement of the source alpha times that mask.
 */
public class ComposeAtop implements IComposer {
    /**
     * Component-alpha mask in b8g8r8 layout: red in bits 0-7, green in 8-15, blue in 16-23.
     */
    private final BufferedImage maskImage;
    
    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Reads source, destination and mask for each covered pixel and overwrites the destination;
     * nothing outside the narrowed boxes is touched.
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
        
        // getData returns a copy of the image data, so this array is only read; the mask width is
        // used as its row stride.
        final int[] mIA = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // With no clip, the whole destination drawable is composed.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        int compX = srcX;
        int compY = srcY;
        int compdstX = dstX;
        int compdstY = dstY;
        // Example: srcY -5 and dstY 2 move the destination start to 7 and the source start to 0,
        // so source row 0 maps to destination row 7.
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
            
            // Both deltas equal dstX - srcX and dstY - srcY; adding them turns a source coordinate
            // into a destination one.
            final int sxdelta = compdstX - compX;
            final int sydelta = compdstY - compY;
            
            int verifyX1 = clX1;
            int verifyY1 = clY1;
            int verifyX2 = clX2;
            int verifyY2 = clY2;

            // Cutting the box at the placed source origin keeps the source index below from going
            // negative on the left or top.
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
                // The source index undoes the delta: destination x 13 with sxdelta 13 reads source
                // column 0 of row y - sydelta.
                int srcix = (y-sydelta)*sourceStride+(verifyX1-sxdelta);
                int dstix = y*dstStride+verifyX1;
                // The mask is addressed relative to compdstX and compdstY, the clipped destination
                // origin.
                int maskix = (y-compdstY)*maskStride+(verifyX1-compdstX);
                for (int x = verifyX1; x<verifyX2; x++) {
                    int sv = sIA[srcix];
                    int dv = dstIA[dstix];  
                    
                    // Compute the composition of this pixel.
                    int mv = mIA[maskix];
                    // fb is 255 minus source alpha times mask over 255, truncated: alpha 255 with
                    // mask 128 gives 255 - 128 = 127.
                    int fbR = 255-(sv>>>24)*(mv&0xFF)/255;
                    int fbG = 255-(sv>>>24)*((mv>>>8)&0xFF)/255;
                    int fbB = 255-(sv>>>24)*((mv>>>16)&0xFF)/255;                    
                    int dr,dg,db;
                    // The source is weighted by the mask and the destination by the complement of
                    // the source alpha times the mask: source 200, destination 100 and mask 0 give
                    // (0+25500+127)/255 = 100.
                    dr = ((mv&0xFF)*((sv>>>16)&0xFF) + (dv&0xFF)*fbR + 127)/255;
                    // The sum can pass 255 when the source is transparent but the mask is high:
                    // source red 200 at alpha 0, mask 255 and destination 100 give
                    // (51000+25500+127)/255 = 300, cut to 255.
                    if (dr > 255) {
                        dr = 255;
                    }
                    // Green reads bits 8-15 of all three pixels; blue pairs source bits 0-7 with
                    // mask and destination bits 16-23.
                    dg = (((mv>>>8)&0xFF)*((sv>>>8)&0xFF) + ((dv>>>8)&0xFF)*fbG + 127)/255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((mv>>>16)&0xFF)*(sv&0xFF) + ((dv>>>16)&0xFF)*fbB + 127)/255;
                    if (db > 255) {
                        db = 255;
                    }
                    // The packed pixel has zero in bits 24-31.
                    dstIA[dstix] = db<<16|dg<<8|dr;
                    
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
