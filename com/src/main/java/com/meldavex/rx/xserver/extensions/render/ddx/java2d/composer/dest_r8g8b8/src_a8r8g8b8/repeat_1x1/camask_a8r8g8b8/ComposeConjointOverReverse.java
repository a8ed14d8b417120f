/*
 * Keeps the destination under a per-channel mask and one source pixel: each channel is the source
 * channel times fa plus 255 times the destination channel, over 255 with rounding. compose reads
 * the source's first int once, aligns the mask's origin with (dstX, dstY), and walks every box of
 * the clip, or of the drawable's extents when none is passed, row by row. fa works out to 0 for
 * every mask value, so each pixel's red, green and blue come back unchanged and only its top byte
 * is cleared.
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
 * Conjoint Over Reverse composition of a 1x1 repeating source through a component-alpha mask.
 */
public class ComposeConjointOverReverse implements IComposer{
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        // The single source pixel is read once per call; only its colour bytes enter the sum.
        int srcValue  = srcRawStorage[0];
        
        
        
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
                	// Mask coordinates are surface coordinates minus (dstX, dstY); a box outside
                	// the mask would index out of bounds.
                	int maskix = (y-dstY) * maskStride + (dx1-dstX);
                    for(int x=dx1; x < dx2; x++) {
                        int dstValue  = dstRawStorage[dstix];
                        
                        int maskValue = maskRawStorage[maskix];
                        
                        int faDivR = ((maskValue >>> 16) & 0xff);
                        int faDivG = ((maskValue >>>  8) & 0xff);
                        int faDivB = ((maskValue >>>  0) & 0xff);
                        
                        // 0xFE01 is 255*255: m=255 gives 255, any smaller nonzero m gives at least
                        // 256, and m=0 takes Integer.MAX_VALUE rather than dividing by zero.
                        int faR = faDivR==0?Integer.MAX_VALUE:0x0000FE01/faDivR;
                        int faG = faDivG==0?Integer.MAX_VALUE:0x0000FE01/faDivG;
                        int faB = faDivB==0?Integer.MAX_VALUE:0x0000FE01/faDivB;
                        
                        // Quotients above 255 become 0, and m=255 gives 255-255 = 0, so fa is 0
                        // for each channel.
                        if (faR > 0x000000FF) faR = 0; else faR = 0x000000FF -faR; 
                        if (faG > 0x000000FF) faG = 0; else faG = 0x000000FF -faG; 
                        if (faB > 0x000000FF) faB = 0; else faB = 0x000000FF -faB;
                        
                        
                        // With fa at 0 this is (255*d+127)/255, which equals d because 127 is
                        // below 255; destination 200 gives 51127/255 = 200.
                        int dr = (((srcValue >>> 16) & 0xff)*faR + 0x000000FF * ((dstValue >>> 16) & 0xff) + 127)/255;
                        if (dr > 0x000000FF) dr = 0x000000FF;
                        
                        int dg = (((srcValue >>>  8) & 0xff)*faG + 0x000000FF * ((dstValue >>>  8) & 0xff) + 127)/255;
                        if (dg > 0x000000FF) dg = 0x000000FF;
                        
                        
                        int db = (((srcValue >>>  0) & 0xff)*faB + 0x000000FF * ((dstValue >>>  0) & 0xff) + 127)/255;
                        if (db > 0x000000FF) db = 0x000000FF;
                        
                        // The write drops the destination's top byte.
                        dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
                        
                        dstix++;
                        maskix++;
                    }
                }
            }
	
	}

}
