/*
 * Darkens every pixel of an r8g8b8 destination inside each clip box, per colour channel, by a
 * factor made from a component-alpha mask and the source alpha, rounding to nearest. The mask
 * comes from the constructor and is read as one packed int array whose origin sits at (dstX, dstY)
 * on the surface.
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
 * Scales each destination channel by the matching mask channel times the source alpha. Only the
 * alpha of the 1x1 source is read.
 */
public class ComposeInReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The cast requires a mask backed by a DataBufferInt; rows are read with the image width
		// as stride.
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The alpha of the single source pixel scales every mask channel.
		int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
		
		//If there is no clipping paint the entire destination
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			
			for(int y=dy1; y<dy2; y++) {
				
				int dstix=y*dstStride + dx1;
				// For example dstX=10, dstY=5, maskStride=20 and a box starting at (12,7) give
				// maskix 2*20+2 = 42.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
	
				for(int x=dx1;x<dx2;x++) {
					
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					
					//calculate the factors
					int fbR = (srcA * ((mv >>> 16) & 0xff) / 255);
					int fbG = (srcA * ((mv >>> 8) & 0xff) / 255);
					int fbB = (srcA * ((mv) & 0xff) / 255);
					
				    // Example: srcA=255, red mask 128 and red 200 give fbR=128 and (25600+127)/255
				    // = 100; each factor stays within 0..255, so no clamp is needed.
				    int dr=(  ((dv >>> 16) & 0xff) * fbR + 127)/255;
				    int dg=(  ((dv >>> 8) & 0xff) * fbG + 127)/255;
				    int db=(  ((dv) & 0xff) * fbB + 127)/255;
				    
					// Only the three colour bytes are packed, so the stored top byte is 0.
					dstRawStorage[dstix]=(dr<<16) | (dg<<8) | (db);   
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
