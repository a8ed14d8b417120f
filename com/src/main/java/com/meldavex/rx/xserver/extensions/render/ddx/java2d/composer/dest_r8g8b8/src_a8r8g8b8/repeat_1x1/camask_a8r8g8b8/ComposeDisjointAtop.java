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
 * Disjoint Atop composition of a 1x1 repeating source through a component-alpha mask.
 */
public class ComposeDisjointAtop implements IComposer{
	/**
	 * The mask must be backed by a DataBufferInt, because compose casts its data buffer to one.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * Reads and rewrites every destination pixel inside each clip box. Box x2 and y2 are
	 * exclusive.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ((int[])surfaceBuffer.getRawStorage());
        int dstStride       = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = ((int[])srcBuffer.getRawStorage());
        // The source repeats a single pixel, so its one element is read once, outside the loops.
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
                	// The mask's origin sits at (dstX, dstY) on the destination, so every clip box
                	// must lie inside the mask. Example: dstX 10, dstY 5, stride 40, row 7 and a
                	// box starting at x 12 give 2*40+2 = 82.
                	int maskix = (y-dstY) * maskStride + (dx1-dstX);
                    for(int x=dx1; x < dx2; x++) {
                        int dstValue  = dstRawStorage[dstix];
                        
                        int maskValue = maskRawStorage[maskix];
                        
                        
                        int faDivR = ((maskValue >>> 16) & 0xff);
                        int faDivG = ((maskValue >>>  8) & 0xff);
                        int faDivB = ((maskValue >>>  0) & 0xff);
                        
                        // Zero divided by a nonzero source alpha times mask channel is 0, which
                        // the clamp turns into a factor of 255. Only a zero product takes
                        // Integer.MAX_VALUE, and that ends as 0.
                        int faR = (srcValue >>> 24)*faDivR==0?Integer.MAX_VALUE:0/((srcValue >>> 24)*faDivR);
                        int faG = (srcValue >>> 24)*faDivG==0?Integer.MAX_VALUE:0/((srcValue >>> 24)*faDivG);
                        int faB = (srcValue >>> 24)*faDivB==0?Integer.MAX_VALUE:0/((srcValue >>> 24)*faDivB);
                        
                        if (faR > 0x000000FF) faR = 0; else faR = 0x000000FF -faR; 
                        if (faG > 0x000000FF) faG = 0; else faG = 0x000000FF -faG; 
                        if (faB > 0x000000FF) faB = 0; else faB = 0x000000FF -faB;
                        
                        
                        
                        int fbDiv = 0x000000FF;
                        // fb is 255 minus the source alpha times the mask channel over 255, at
                        // most 255, so the clamps below never change it.
                        int fbR = (0x000000FF*(0x000000FF - (srcValue >>> 24)*((maskValue >>> 16) & 0xff)/0x000000FF))/fbDiv;
                        int fbG = (0x000000FF*(0x000000FF - (srcValue >>> 24)*((maskValue >>>  8) & 0xff)/0x000000FF))/fbDiv;
                        int fbB = (0x000000FF*(0x000000FF - (srcValue >>> 24)*((maskValue >>>  0) & 0xff)/0x000000FF))/fbDiv;
                        
                        if (fbR > 0x000000FF) fbR = 0x000000FF;
                        if (fbG > 0x000000FF) fbG = 0x000000FF;
                        if (fbB > 0x000000FF) fbB = 0x000000FF;
                        
                        
                        
                        
                        
                        
                        // Example, for an opaque source: mask 255 gives fa 255 and fb 0, so the
                        // result is the source. Mask 0 gives fa 0 and fb 255, so the result is the
                        // destination. Mask 128 with source 200 and destination 100 scales the
                        // source to 100 and gives (25500+12700+127)/255 = 150. The clamp keeps
                        // each channel within a byte.
                        int dr = (((((srcValue >>> 16) & 0xff)*faDivR + 0x0000007F)/0x000000FF)*faR + ((dstValue >>> 16) & 0xff)*fbR + 0x0000007F)/0x000000FF;
                        if (dr > 0x000000FF) dr = 0x000000FF;
                        
                        int dg = (((((srcValue >>>  8) & 0xff)*faDivG + 0x0000007F)/0x000000FF)*faG + ((dstValue >>>  8) & 0xff)*fbG + 0x0000007F)/0x000000FF;
                        if (dg > 0x000000FF) dg = 0x000000FF;
                        
                        
                        int db = (((((srcValue >>>  0) & 0xff)*faDivB + 0x0000007F)/0x000000FF)*faB + ((dstValue >>>  0) & 0xff)*fbB + 0x0000007F)/0x000000FF;
                        if (db > 0x000000FF) db = 0x000000FF;
                        
                        // The top byte is written as zero; only red, green and blue are stored.
                        dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
                        
                        dstix++;
                        maskix++;
                    }
                }
            }
	
	}


}
