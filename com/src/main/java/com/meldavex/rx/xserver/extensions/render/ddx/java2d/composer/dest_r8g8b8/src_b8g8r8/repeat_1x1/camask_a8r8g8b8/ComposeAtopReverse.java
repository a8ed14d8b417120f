/*
 * Scales each channel of an r8g8b8 destination surface by the matching channel of a per-pixel
 * mask, for every box of the clip, and writes the result back in place. The source picture is
 * never read, and srcX and srcY take no part. The mask is addressed relative to dstX and dstY,
 * with one mask word per destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse implements IComposer {
	/**
	 * Mask read as packed ints, one per destination pixel, with the image width as row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
								int srcX,int srcY,int dstX,int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		
		
		int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip means the whole extents of the destination drawable.
		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			for (int y=dy1;y<dy2;y++) {
				int dstix = y*dstStride+dx1;
				// Mask row and column are the destination row and column minus dstY and dstX.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for (int x=dx1;x<dx2;x++) {
					int dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					
					int fbR = (mv >>> 16)&0xFF;
					int fbG = (mv >>>  8)&0xFF;
					int fbB = (mv >>>  0)&0xFF;
					
//					i.e. blend alpha channel of mask with rgb (with the whole mask modifier)
					int dr = ((((dv >>> 16)&0xFF)*fbR)+127)/255;
					int dg = ((((dv >>>  8)&0xFF)*fbG)+127)/255;
					int db = ((((dv >>>  0)&0xFF)*fbB)+127)/255;
					
					// The top byte of the written pixel is left zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					dstix++;
					maskix++;
				}
			}
		}
	}	

	
}
