/*
 * Writes each destination pixel inside the clip from one source pixel through a per-channel mask,
 * weighting the source by a factor fa derived from each mask channel. compose reads the source's
 * first int once and walks every box of the clip, or of the drawable's extents when none is
 * passed, row by row. It reads the mask aligned to dstX and dstY. As the arithmetic stands, fa is
 * 0 for every mask value, so each covered pixel is written as 0 and the destination is never read.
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
 * Conjoint Out composition of a 1x1 repeating source through a component-alpha mask.
 */
public class ComposeConjointOut implements IComposer{
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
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
        int srcValue  = srcRawStorage[0];
        
        
        
        // BufferedImage.getData returns a copied Raster, and the cast throws ClassCastException
        // unless the mask is backed by a DataBufferInt.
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
                	// The mask's origin sits at (dstX, dstY), so surface point (dx1, y) reads mask
                	// column dx1-dstX and row y-dstY; a box reaching outside the mask indexes out
                	// of bounds.
                	int maskix = (y-dstY) * maskStride + (dx1-dstX);
                    for(int x=dx1; x < dx2; x++) {
                        int maskValue = maskRawStorage[maskix];
                        
                        int faDivR = ((maskValue >>> 16) & 0xff);
                        int faDivG = ((maskValue >>>  8) & 0xff);
                        int faDivB = ((maskValue >>>  0) & 0xff);
                        
                        // 0xFE01 is 255*255, so m=255 gives 255, m=254 gives 256 and m=1 gives
                        // 65025; a zero channel takes Integer.MAX_VALUE instead of dividing by
                        // zero.
                        int faR = faDivR==0?Integer.MAX_VALUE:0x0000FE01/faDivR;
                        int faG = faDivG==0?Integer.MAX_VALUE:0x0000FE01/faDivG;
                        int faB = faDivB==0?Integer.MAX_VALUE:0x0000FE01/faDivB;
                        
                        // Every quotient above 255, which covers each mask value below 255,
                        // becomes 0, and m=255 gives 255-255 = 0.
                        if (faR > 0x000000FF) faR = 0; else faR = 0x000000FF -faR; 
                        if (faG > 0x000000FF) faG = 0; else faG = 0x000000FF -faG; 
                        if (faB > 0x000000FF) faB = 0; else faB = 0x000000FF -faB;
                        
                        
                        
                        
                        int dr = (((srcValue >>> 16) & 0xff)*faR + 0x0000007F)/0x000000FF;
                        int dg = (((srcValue >>>  8) & 0xff)*faG + 0x0000007F)/0x000000FF;
                        int db = (((srcValue >>>  0) & 0xff)*faB + 0x0000007F)/0x000000FF;
                        
                        // Only the low 24 bits are set, so the destination's top byte is cleared.
                        dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
                        
                        dstix++;
                        maskix++;
                    }
                }
            }
	
	}

}
