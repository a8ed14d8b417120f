package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 *  Performs the composition role defined by the <code>OP_SATURATE</code><br>
 *  operator. This is the CA mask version of the operator.
 * 
 */
public class ComposeSaturate implements IComposer {

    /**
     * The component-alpha mask, with red in the low byte, then green, then blue. It must be backed
     * by a DataBufferInt.
     */
    private final BufferedImage maskImage;
    
    /**
     * Constructs an <code>ComposeSaturate</code> instance. Accepts a 
     * descriptor, that describes the source picture that plays the role
     * of a mask in the composition equation.
     * 
     * @param maskImage Mask image descriptor, 
     */
    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * @see IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.extensions.render.structures.Picture, Region, int, int, int, int)
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {

        // Unwrap the drawables, get access to their buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be int-backed, one b8g8r8 pixel per int with red in the low byte;
        // the top byte is written back as zero.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source is a8r8g8b8, with red in bits 16-23 and blue in the low byte. Its alpha byte
        // is never read.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        
        // This is a repeating source case, so the source picture must be
        // 1x1, therefore we need only the first pixel
        int srcPixel = srcRawStorage[0];
        
        // Mask image access
        int[] maskRawStorage = 
                ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();       
        // The row stride is taken to be the image width, so mask rows must carry no padding.
        int maskStride = maskImage.getWidth();        
        
        // If dest clip region was specified, then use it to determine what
        // area should we touch during the iteration of pixels we have to
        // compose. If however dest clip was not specified, use the whole
        // drawable surface area as the composition perimeter
        if (dstClipOnSurface == null) {
            dstClipOnSurface = 
                    RegionFactory.getInstance().
                        createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
                
        // Iterate over all boxes in the composition area
        for (Box box : dstClipOnSurface) {                   
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
                        
            // Iterate within a single Box
            for (int y = dy1; y < dy2; y++) {      
                int dstix =  y * dstStride + dx1;
                // The mask origin is pinned to (dstX, dstY), so each clip box must fall inside the
                // mask image. For example, dstX=5, dstY=10, width 20, y=12 and dx1=7 give maskix
                // 2*20+2 = 42.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                                
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {                        
                    int dstPixel = dstRawStorage[dstix];
                    int maskPixel = maskRawStorage[maskix];                    

                    // Compute composition equation inputs Fa and Fb. The below
                    // equation implements 'saturate' CAmask[source]. The
                    // CAmask makes the equation a bit less straightforward to
                    // anticipate, but usually Fa and Fb are derived from alpha
                    // channel of the mask. However in case of CA masks they're
                    // derived from reps of the mask.
                    int faDivR = (maskPixel & 0xFF);
                    int faDivG = (maskPixel >>> 8) & 0xFF;
                    int faDivB = (maskPixel >>> 16) & 0xFF;
                    
                    // (1 - dst.a)/mask.r; the destination has no alpha, so
                    // the numerator is 0. Passing MAX_VALUE for a zero mask
                    // component avoids division by zero; the result is
                    // then corrected by the clipping at 1
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0/faDivB;
                    
                    // Clip value at 1
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    
                    // After clipping, Fa is 255 only where the mask component is 0, and Fb is
                    // fixed at 255. The source is scaled by the mask component first, so such a
                    // channel adds nothing, and every channel keeps the destination value.
                    int dr = (((srcPixel >>> 16) & 0xFF)*faDivR + 127)/255*faR + 
                        255*(dstPixel & 0xFF);
                    
                    // The +127 rounds the division by 255 to the nearest value.
                    dr = (dr + 127)/255;
                    
                    // For example, source 200, destination 100 and mask 0 give
                    // (0+25500+127)/255 = 100; the clamp only guards the range.
                    if (dr > 255) dr = 255;

                    int dg = (((srcPixel >>> 8) & 0xFF)*faDivG + 127)/255*faG + 
                        255*((dstPixel >>> 8) & 0xFF);
                    
                    dg = (dg + 127)/255;
                    
                    if (dg > 255) dg = 255;
                    
                    int db = ((srcPixel & 0xFF)*faDivB + 127)/255*faB + 
                        255*((dstPixel >>> 16) & 0xFF);
                    
                    db = (db + 127)/255;
                    
                    if (db > 255) db = 255;
                    
                    // Write updated pixel into the destination surface
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
