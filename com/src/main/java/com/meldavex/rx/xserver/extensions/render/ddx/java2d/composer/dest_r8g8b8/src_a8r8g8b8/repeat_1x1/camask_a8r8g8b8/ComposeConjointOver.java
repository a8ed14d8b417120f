/*
 * Blends one source pixel into each destination pixel inside the clip through a per-channel mask.
 * Each channel becomes the mask channel times the source channel plus the destination channel
 * times fb, over 255 with rounding. fb is 255 minus the source alpha times the mask channel over
 * 255, so the destination fades where the mask and the source alpha are strong. compose reads the
 * source's first int once, aligns the mask's origin with (dstX, dstY), and walks each box of the
 * clip, or of the drawable's extents when none is passed, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint Over composition of a 1x1 repeating source through a component-alpha mask.
 */
public class ComposeConjointOver implements IComposer{
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ((int[])surfaceBuffer.getRawStorage());
        int dstStride       = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = ((int[])srcBuffer.getRawStorage());
        // The 1x1 source is one pixel read once per call; its top byte is the alpha that sets fb.
        int srcValue  = srcRawStorage[0];
        
        
        // BufferedImage.getData returns a copied Raster, and the cast needs a mask backed by a
        // DataBufferInt.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        
        // without a clip, compose over the whole drawable
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
            
            for (Box box: dstClipOnSurface) {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();
                
                for (int y=dy1; y < dy2; y++) {
                	int dstix = y * dstStride + dx1;
                	// Mask coordinates are surface coordinates minus (dstX, dstY); boxes must lie
                	// within the mask or the index runs out of bounds.
                	int maskix = (y-dstY) * maskStride + (dx1-dstX);
                    for(int x=dx1; x < dx2; x++) {
                        int dstValue = dstRawStorage[dstix];
                        
                        int maskValue = maskRawStorage[maskix];
                        
                        int fbDiv = 0x000000FF;
                        // This gives the source alpha times the mask channel over 255, so fb ends
                        // up as 255 minus that.
                        int fbR = ((srcValue >>> 24)*((maskValue >>> 16) & 0xff))/fbDiv;
                        int fbG = ((srcValue >>> 24)*((maskValue >>>  8) & 0xff))/fbDiv;
                        int fbB = ((srcValue >>> 24)*((maskValue >>>  0) & 0xff))/fbDiv;
                        
                        // The product over 255 is at most 255, so only the second branch runs, and
                        // fb falls from 255 at mask 0 to 255 minus the source alpha at mask 255.
                        if (fbR > 0x000000FF) fbR = 0; else fbR = 0x000000FF -fbR; 
                        if (fbG > 0x000000FF) fbG = 0; else fbG = 0x000000FF -fbG; 
                        if (fbB > 0x000000FF) fbB = 0; else fbB = 0x000000FF -fbB; 
                        
                        
                        // The source is scaled by the mask and the destination by fb. Example:
                        // opaque source 200, destination 100 and mask 128 give
                        // (25600+12700+127)/255 = 150. The clamp keeps each channel within a byte.
                        int dr = (((maskValue >>> 16) & 0xff) * ((srcValue >>> 16) & 0xff) + ((dstValue >>> 16) & 0xff)*fbR + 127)/255;
                        // The clamp matters when the weights exceed 255: alpha 0 leaves fb at 255,
                        // so mask, source and destination all at 255 give 130177/255 = 510, which
                        // is cut to 255.
                        if (dr > 0x000000FF) dr = 0x000000FF;
                        
                        int dg = (((maskValue >>>  8) & 0xff) * ((srcValue >>>  8) & 0xff) + ((dstValue >>>  8) & 0xff)*fbG + 127)/255;
                        if (dg > 0x000000FF) dg = 0x000000FF;
                        
                        int db = (((maskValue >>>  0) & 0xff) * ((srcValue >>>  0) & 0xff) + ((dstValue >>>  0) & 0xff)*fbB + 127)/255;
                        if (db > 0x000000FF) db = 0x000000FF;
                        
                        // The top byte is written as 0 whatever the destination held.
                        dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
                        
                        dstix++;
                        maskix++;
                    }
                }
            }
	
	}

}
