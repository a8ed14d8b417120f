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
 * Paints one solid source colour over an r8g8b8 destination, keeping the destination in proportion
 * to 255 minus each mask channel times the source alpha over 255.
 */
public class ComposeOver implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		//Fetch the raw storage for source
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
		// Only the first source pixel is read, so the same colour is used everywhere.
		int sv=srcRawStorage[0];
		
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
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
				// Mask pixel (0,0) lines up with destination (dstX, dstY), so clip boxes must fall
				// inside the mask at that offset.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				
				for(int x=dx1;x<dx2;x++) {
					
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					
					//calculate the factors
					int fbR = (255 - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255);
					int fbG = (255 - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255);
					int fbB = (255 - (sv >>> 24) * ((mv) & 0xff) / 255);
					
				    // The source term is weighted by the mask channel. The clamp keeps each channel
				    // within a byte.
				    int dr=( ((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + 
				    		 ((dv >>> 16) & 0xff) * fbR + 127 )/255;
				    if(dr>255) dr=255;

				    int dg=( ((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + 
				    		 ((dv >>> 8) & 0xff) * fbG + 127 )/255;
				    if(dg>255) dg=255;

				    int db=( ((mv) & 0xff) * ((sv) & 0xff) + 
				    		 ((dv) & 0xff) * fbB + 127 )/255;
				    if(db>255) db=255;
				    
					// The alpha byte stays zero for the r8g8b8 destination.
					dstRawStorage[dstix]=(dr<<16) | (dg<<8) | (db);   
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
