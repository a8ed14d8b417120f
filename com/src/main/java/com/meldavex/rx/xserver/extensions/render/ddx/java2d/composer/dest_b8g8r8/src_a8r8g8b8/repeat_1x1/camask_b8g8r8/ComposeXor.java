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
 *  Performs the composition role defined by the <code>OP_XOR</code> operator.
 *  This is the CA mask version of the operator.
 * 
 */
public class ComposeXor implements IComposer {

    /**
     * The component-alpha mask, with red in the low byte, then green, then blue. It must be backed
     * by a DataBufferInt.
     */
    private final BufferedImage maskImage;
    
    /**
     * Constructs an <code>ComposeXor</code> instance. Accepts a descriptor,
     * that describes the source picture that plays the role of a mask in the
     * composition equation.
     * 
     * @param maskImage Mask image descriptor, 
     */
    public ComposeXor(BufferedImage maskImage) {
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
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be int-backed, one b8g8r8 pixel per int with red in the low byte;
        // the top byte is written back as zero.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // Mask image access
        int[] maskRawStorage = 
                ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();       
        // The row stride is taken to be the image width, so mask rows must carry no padding.
        int maskStride = maskImage.getWidth();        
        // The 1x1 source pixel supplies the alpha that scales each mask component.
        int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        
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
                // 42.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                                
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {                        
                    int dstPixel = dstRawStorage[dstix];
                    int maskPixel = maskRawStorage[maskix];                    

                    // Compute composition equation input Fb. The below
                    // equation implements 'xor' CAmask[source]. The CAmask
                    // makes the equation a bit less straightforward to anticipate
                    // but usually Fa and Fb are derived from alpha channel of
                    // the mask. However in case of CA masks they're derived
                    // from the RGB parts of the mask image, times the source alpha.
                    int fbR = 255 - srcA * (maskPixel & 0xFF) / 255;
                    int fbG = 255 - srcA * ((maskPixel >>> 8) & 0xFF) / 255;
                    int fbB = 255 - srcA * ((maskPixel >>> 16) & 0xFF) / 255;
                    
                    // Only the destination survives, scaled by 255 minus the source alpha times the
                    // mask component; only the source alpha is read. Destination 100 with mask 255
                    // under an opaque source gives 0, while mask 0
                    // gives (25500+127)/255 = 100, unchanged.
                    int dr = ((dstPixel & 0xFF)*fbR + 127)/255;
                         
                    int dg = (((dstPixel >>> 8) & 0xFF)*fbG + 127)/255;
                    
                    int db = (((dstPixel >>> 16) & 0xFF)*fbB + 127)/255;
                   
                    // Write updated pixel into the destination surface
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
    
}
