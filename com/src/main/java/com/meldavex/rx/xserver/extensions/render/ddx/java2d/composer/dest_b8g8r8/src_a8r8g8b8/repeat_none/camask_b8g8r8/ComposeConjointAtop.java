/*
 * Composites an a8r8g8b8 source through a b8g8r8 component-alpha mask onto a b8g8r8 destination in
 * place. Each clip box is cut to where the unrepeated source lands, given srcX/srcY and dstX/dstY.
 * Source, destination and mask indices then advance together along each row, with the mask's
 * origin at the clipped destination origin. Per channel, the source is scaled first by the mask
 * and then by a factor fa, the destination by 255 minus source alpha times mask, and the sum is
 * rounded and capped at 255. The destination alpha is treated as 1.0 throughout.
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

public class ComposeConjointAtop implements IComposer {
    /**
     * Component-alpha mask with red in bits 0-7, green in 8-15 and blue in 16-23, read anew on
     * each compose call.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Visits each clip box, narrows it to the placed source, and rewrites each covered destination
     * pixel from the source, mask and old destination values.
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
        
        // getData yields a copy of the mask raster, so this array is only read; the image width is
        // taken as its row stride.
        final int[] mIA = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // Without a clip, the whole destination drawable is the target area.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        int compX = srcX;
        int compY = srcY;
        int compdstX = dstX;
        int compdstY = dstY;
        // Example: srcX -2 and dstX 5 shift the destination start to 7 and the source start to 0,
        // so the clipped part of the source is skipped.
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
            
            // The deltas equal dstX - srcX and dstY - srcY; destination = source + delta.
            final int sxdelta = compdstX - compX;
            final int sydelta = compdstY - compY;
            
            int verifyX1 = clX1;
            int verifyY1 = clY1;
            int verifyX2 = clX2;
            int verifyY2 = clY2;

            // Raising the left and top edges to the placed source origin keeps srcix and maskix
            // from starting before their data.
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
                // The source index applies the inverse offset: destination x maps to source column
                // x - sxdelta on row y - sydelta.
                int srcix = (y-sydelta)*sourceStride+(verifyX1-sxdelta);
                int dstix = y*dstStride+verifyX1;
                // The mask index is the pixel's offset from compdstX and compdstY.
                int maskix = (y-compdstY)*maskStride+(verifyX1-compdstX);
                for (int x = verifyX1; x<verifyX2; x++) {
                    int sv = sIA[srcix];
                    int dv = dstIA[dstix];  
                    
                    // Compute the composition of this pixel.
                    int mv = mIA[maskix];

                        // Compute the source factor from the mask, capped at 255 to avoid overflow.
                    int faDivR = mv&0xFF;
                    int faDivG = (mv>>>8)&0xFF;
                    int faDivB = (mv>>>16)&0xFF;
                    // 65025 divided by any mask value from 1 to 255 is at least 255, and mask 0
                    // takes Integer.MAX_VALUE without dividing, so after the caps below fa is 255:
                    // mask 100 gives 650, cut to 255; mask 255 gives exactly 255.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255*255)/faDivB;
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }
                        // Compute the inverse mask factor, capped at 0 to avoid overflow.
                    int fbDiv = 255; // The destination always has alpha 1.0;
                    // With fbDiv at 255, this yields the source alpha times the mask value over
                    // 255. For example, an opaque source and mask 100 give 100, and the else
                    // branch below turns it into 255 - 100 = 155.
                    int fbR = ((sv>>>24)*(mv&0xFF))/fbDiv;
                    int fbG = ((sv>>>24)*((mv>>>8)&0xFF))/fbDiv;
                    int fbB = ((sv>>>24)*((mv>>>16)&0xFF))/fbDiv;
                    if (fbR > 255) {
                        fbR = 0;
                    } else {
                        fbR = 255-fbR;
                    }
                    if (fbG > 255) {
                        fbG = 0;
                    } else {
                        fbG = 255-fbG;
                    }
                    if (fbB > 255) {
                        fbB = 0;
                    } else {
                        fbB = 255-fbB;
                    }
                        // Combine source and destination per channel.
                    int dr,dg,db;
                    // Source red (bits 16-23) pairs with destination red (bits 0-7). The source is
                    // first scaled by the mask: source 200, destination 100 and mask 0 give 100.
                    dr = (((((sv>>>16)&0xFF)*faDivR + 127)/255)*faR + (dv&0xFF)*fbR + 127)/255;
                    // Opaque source red 200, mask 128 and destination 100 give an inner term of
                    // 100, fb 127, and (25500+12700+127)/255 = 150 with no cut; alpha 0 with mask
                    // 255, source 200 and destination 100 gives 300, which is cut to 255.
                    if (dr > 255) {
                        dr = 255;
                    }
                    // Green reads bits 8-15 of all three pixels; the blue line pairs source bits
                    // 0-7 with mask and destination bits 16-23.
                    dg = ((((((sv>>>8)&0xFF)*faDivG + 127)/255)*faG + ((dv>>>8)&0xFF)*fbG + 127)/255);
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((((sv&0xFF)*faDivB + 127)/255)*faB + ((dv>>>16)&0xFF)*fbB + 127)/255);
                    if (db > 255) {
                        db = 255;
                    }
                    // The packed result keeps b8g8r8 order and has zero in bits 24-31.
                    dstIA[dstix] = db<<16|dg<<8|dr;
                    
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
