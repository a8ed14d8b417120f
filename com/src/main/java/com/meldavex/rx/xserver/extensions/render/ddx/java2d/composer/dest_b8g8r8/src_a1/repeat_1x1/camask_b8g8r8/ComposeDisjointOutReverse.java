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
 * Scales each destination channel by 255 minus the source bit times the matching mask channel; only
 * the source bit is read. Red sits in the low byte, then green, then blue; the top byte is written
 * as zero.
 */
public class ComposeDisjointOutReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,Region dstClipOnSurface,int srcX, int srcY,int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		// Get the backing array and its scanline stride of our surface
		ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
		final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		
		// Get the backing array and its scanline stride of our mask buffer
		DataBufferInt dataBufferInt=(DataBufferInt)maskImage.getData().getDataBuffer();
		int[] maskRawStorage=dataBufferInt.getData();
		// Assumes mask rows have no padding; the cast above needs an int-backed mask.
		int maskStride=maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			// A null clip covers the whole drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents() );
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for(int y=dy1; y<dy2; y++) {
				// Each clip box shifted by (-dstX, -dstY) must lie inside the mask, or indexing
				// throws.
				int dstix=(y*dstStride)+dx1;
				// Remember: the mask surface is defined for the entire canvas,
				// Add only destination offset on the canvas
				int maskix=(((y-dstY)*maskStride)+(dx1-dstX));
				
				for(int x=dx1; x<dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
	
					int fbR;
					int fbG;
					int fbB;
					
					int fbDiv = 255;
					// 255*(255-sv*m)/255 is exactly 255-sv*m, within 0..255; e.g. sv=1, m=64 gives
					// 191.
					fbR = (fbDiv*(255-sv*(mv & 0xFF)))/255;
					fbG = (fbDiv*(255-sv*((mv>>>8) & 0xFF)))/255;
					fbB = (fbDiv*(255-sv*((mv>>>16) & 0xFF)))/255;
					
					if(fbR > 255) fbR = 255;
					if(fbG > 255) fbG = 255;
					if(fbB > 255) fbB = 255;
					
					// Rounded product over 255: d=200 with factor 191 gives 38327/255 = 150.
					int dr = (((dv & 0xFF)*fbR + 127)/255);
					int dg = ((((dv>>>8) & 0xFF)*fbG + 127)/255);
					int db = ((((dv>>>16) & 0xFF)*fbB + 127)/255);
					
					dstRawStorage[dstix]=((db)<<16) | ((dg)<<8) | dr;
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
