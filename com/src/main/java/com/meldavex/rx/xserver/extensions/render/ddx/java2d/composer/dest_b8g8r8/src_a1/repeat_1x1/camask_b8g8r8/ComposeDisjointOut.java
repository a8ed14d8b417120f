package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Clears every pixel inside the clip to zero, whatever the source, mask or prior destination
 * value.
 */
public class ComposeDisjointOut implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	public void compose(Picture srcPicture, Picture dstPicture,Region dstClipOnSurface,int srcX, int srcY,int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		// Get the backing array and its scanline stride of our surface
		ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		
		// Get the backing array and its scanline stride of our mask buffer
		DataBufferInt dataBufferInt=(DataBufferInt)maskImage.getData().getDataBuffer();
		// The mask is still read per pixel, so each clip box shifted by (-dstX, -dstY) must fit
		// inside the mask image or indexing throws.
		int[] maskRawStorage=dataBufferInt.getData();
		int maskStride=maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			// A null clip clears the whole drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents() );
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for(int y=dy1; y<dy2; y++) {
				int dstix=(y*dstStride)+dx1;
				// Remember: the mask surface is defined for the entire canvas
				// Add only destination offset on the canvas
				int maskix=(((y-dstY)*maskStride)+(dx1-dstX));
				
				for(int x=dx1; x<dx2; x++) {
					int mv = maskRawStorage[maskix];
					
					// Writes 0 to all 32 bits, including the top byte.
					dstRawStorage[dstix]=0;
	
					dstix++;
					maskix++;
				}
			}
		}
	}

}
