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
 * Adds a solid source colour, scaled by each mask channel and by a factor that is 255 only where
 * that mask channel or the source alpha is 0, to an r8g8b8 destination, so each channel keeps its
 * destination value unless the source alpha is 0.
 */
public class ComposeSaturate implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage) {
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
		// Only the first source pixel is read, so the same colour is added everywhere.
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
				    int faDivR = ((mv >>> 16) & 0xff);
				    int faDivG = ((mv >>> 8) & 0xff);
					int faDivB = ((mv) & 0xff);
					// A factor is 255 only when the source alpha times the mask channel is 0; any
					// nonzero product gives 0 divided by it, which is 0.
					int faR = ( (sv >>> 24) * faDivR == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivR));
				    int faG = ( (sv >>> 24) * faDivG == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivG));
					int faB = ( (sv >>> 24) * faDivB == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivB));
					if(faR>255) faR=255;
					if(faG>255) faG=255;
					if(faB>255) faB=255;
					
				    // With a factor of 0, (255*d + 127)/255 returns d unchanged. With 255 the mask
				    // channel is 0, so the source scaled by it adds nothing, or the source alpha is
				    // 0, so the source colour scaled by the mask is added.
				    int dr=( (((sv >>> 16) & 0xff) * faDivR + 127)/255 * faR + 
				    		 (255) * ((dv >>> 16) & 0xff) + 127 )/255;
				    if(dr>255) dr=255;

				    int dg=( (((sv >>> 8) & 0xff) * faDivG + 127)/255 * faG + 
				    		 (255) * ((dv >>> 8) & 0xff) + 127 )/255;
				    if(dg>255) dg=255;

				    int db=( (((sv) & 0xff) * faDivB + 127)/255 * faB + 
				    		 (255) * ((dv) & 0xff) + 127 )/255;
				    if(db>255) db=255;
				    
					dstRawStorage[dstix]=(dr<<16) | (dg<<8) | (db);   
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
