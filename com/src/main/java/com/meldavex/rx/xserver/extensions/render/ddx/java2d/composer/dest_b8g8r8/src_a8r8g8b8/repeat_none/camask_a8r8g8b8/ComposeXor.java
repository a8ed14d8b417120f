/*
 * Darkens each destination pixel inside the clip by the complement of a component-alpha mask,
 * channel by channel, and writes the result back into the destination surface's int array. The
 * source picture supplies only placement and extent. srcX/srcY and dstX/dstY fix where it lands,
 * and its width and height plus its surface translation bound the area written, since it is not
 * repeated. The mask has its origin at the clipped destination origin. Destination pixels are
 * b8g8r8 with red in the low byte, so mask red (bits 16-23) scales destination bits 0-7.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeXor implements IComposer {
    /**
     * Mask whose a8r8g8b8 pixels are read on every compose call; its width serves as the row
     * stride into its pixel data.
     */
    private final BufferedImage maskImage;
    
    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Visits each box of the clip, narrows it to the part the source covers, and rewrites the
     * covered destination pixels in place; pixels outside that part keep their value.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        
        final ISurfaceBuffer dstBuf = dstDrawable.getBuffer();
        final int[] dstIA = (int[])dstBuf.getRawStorage();
        final int dstStride = dstBuf.getStorageStride();

        // BufferedImage.getData returns a copy of the image as a Raster, so this array is only
        // read; indexing by image width assumes its rows are packed with no padding.
        final int[] mIA = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        int compX = srcX;
        int compY = srcY;
        int compdstX = dstX;
        int compdstY = dstY;
        // Example: srcX -3 and dstX 10 give compdstX 13 and compX 0, so source column 0 lands on
        // destination column 13.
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
            
            // Both deltas equal dstX - srcX whatever the adjustment above did, and map a source
            // coordinate to a destination one; 13 in the example above.
            final int sxdelta = compdstX - compX;
            final int sydelta = compdstY - compY;
            
            int verifyX1 = clX1;
            int verifyY1 = clY1;
            int verifyX2 = clX2;
            int verifyY2 = clY2;

            // A box that starts left of or above the placed source is cut back to compdstX or
            // compdstY.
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
                int dstix = y*dstStride+verifyX1;
                // Mask row 0 and column 0 sit on compdstY and compdstX, so the mask index is the
                // pixel's offset from that corner.
                int maskix = (y-compdstY)*maskStride+(verifyX1-compdstX);
                for (int x = verifyX1; x<verifyX2; x++) {
                    int dv = dstIA[dstix];  
                    
                    // Compute the composition of this pixel.
                    int mv = mIA[maskix];
                    // fb is 255 minus the mask channel: mask 0 keeps the destination, mask 255
                    // zeroes it, and mask 128 turns 200 into (25400+127)/255 = 100.
                    int fbR = 255-((mv>>>16)&0xFF);
                    int fbG = 255-((mv>>>8)&0xFF);
                    int fbB = 255-(mv&0xFF);                    
                    int dr,dg,db;
                    dr = (((dv&0xFF)*fbR + 127)/255);
                    dg = ((((dv>>>8)&0xFF)*fbG+ 127)/255);
                    db = ((((dv>>>16)&0xFF)*fbB + 127)/255);
                    // Each product is at most 255*255, so no channel exceeds 255 and no clamp is
                    // needed; bits 24-31 of the written pixel are zero.
                    dstIA[dstix] = db<<16|dg<<8|dr;
                    
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
