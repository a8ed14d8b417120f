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
 * Conjoint Out Reverse composition of a 1x1 repeating source through a component-alpha mask.
 */
public class ComposeConjointOutReverse implements IComposer{
	/**
	 * The mask must be backed by a DataBufferInt, because compose casts its data buffer to one.
	 */
	private final BufferedImage maskImage;
	

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * Reads and rewrites every destination pixel inside each clip box. Box x2 and y2 are
	 * exclusive.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ((int[])surfaceBuffer.getRawStorage());
        int dstStride       = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The image width is used as the row stride of the mask data.
        int maskStride = maskImage.getWidth();
        // The 1x1 source is read only for its alpha, which scales every mask channel.
        int srcAlpha = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        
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
                	// must lie inside the mask.
                	int maskix = (y-dstY) * maskStride + (dx1-dstX);
                    for(int x=dx1; x < dx2; x++) {
                        int dstValue  = dstRawStorage[dstix];
                        
                        int maskValue = maskRawStorage[maskix];
                        
                        int fbDiv = 0x000000FF;
                        // Dividing by fbDiv leaves the source alpha times the mask channel over
                        // 255. The factor below is therefore 255 minus that, and its first branch
                        // is never taken.
                        int fbR = (srcAlpha*((maskValue >>> 16) & 0xff))/fbDiv;
                        int fbG = (srcAlpha*((maskValue >>>  8) & 0xff))/fbDiv;
                        int fbB = (srcAlpha*((maskValue >>>  0) & 0xff))/fbDiv;
                        
                        if (fbR > 0x000000FF) fbR = 0; else fbR = 0x000000FF -fbR; 
                        if (fbG > 0x000000FF) fbG = 0; else fbG = 0x000000FF -fbG; 
                        if (fbB > 0x000000FF) fbB = 0; else fbB = 0x000000FF -fbB; 
                        
                        
                        
                        // Example: destination red 200 under mask red 64 and an opaque source
                        // gives fb 191, and (200*191+127)/255 = 150. Mask 0 keeps the pixel, and
                        // mask 255 under an opaque source clears it.
                        int dr = (((dstValue >>> 16) & 0xff)*fbR + 0x0000007F)/0x000000FF;
                        int dg = (((dstValue >>>  8) & 0xff)*fbG + 0x0000007F)/0x000000FF;
                        int db = (((dstValue >>>  0) & 0xff)*fbB + 0x0000007F)/0x000000FF;
                        dstRawStorage[dstix] = (dr<<16)|(dg<<8)|db;
                        
                        dstix++;
                        maskix++;
                    }
                }
            }
	
	}

}
