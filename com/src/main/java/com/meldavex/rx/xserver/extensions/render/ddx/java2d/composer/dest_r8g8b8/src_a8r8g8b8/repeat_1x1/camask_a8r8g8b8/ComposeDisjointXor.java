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
 * Composes a single source colour into an r8g8b8 destination through a per-channel mask, one clip
 * box at a time.
 */
public class ComposeDisjointXor implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(BufferedImage maskImage) {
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
		// Only the first source pixel is read, so every destination pixel gets the same source
		// colour.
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
				
				// The stride counts int pixels, not bytes, because it indexes the int array
				// directly.
				int dstix=y*dstStride + dx1;
				// Mask pixel (0,0) lines up with destination (dstX, dstY). Each clip box must lie
				// inside the mask at that offset, or the index runs outside the mask array.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				
				for(int x=dx1;x<dx2;x++) {
					
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					
					//calculate the factors
					int faDivR = ((mv >>> 16) & 0xff);
					int faDivG = ((mv >>> 8) & 0xff);
					int faDivB = ((mv) & 0xff);
					// A factor is 255 when the source alpha times its mask channel is 0, and 0
					// otherwise. Integer.MAX_VALUE is clamped to 255 below.
					int faR = ( (sv >>> 24) * faDivR == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivR));
					int faG = ( (sv >>> 24) * faDivG == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivG));
					int faB = ( (sv >>> 24) * faDivB == 0 ? Integer.MAX_VALUE : 0 / ((sv >>> 24) * faDivB));
					if(faR>255) faR=255;
					if(faG>255) faG=255;
					if(faB>255) faB=255;
					
					int fbDiv = 255;
					// This works out to 255 minus the source alpha times the mask channel over
					// 255; for example, an opaque source and a mask of 55 give 200.
					int fbR = (255) * ((255 - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255))/fbDiv;
					int fbG = (255) * ((255 - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255))/fbDiv;
					int fbB = (255) * ((255 - (sv >>> 24) * ((mv) & 0xff) / 255))/fbDiv;
					if(fbR>255) fbR=255;
					if(fbG>255) fbG=255;
					if(fbB>255) fbB=255;
					
				    int dr=( (((sv >>> 16) & 0xff) * faDivR + 127)/255 * faR + 
				    		 ((dv >>> 16) & 0xff) * fbR + 127 )/255;
				    // When the mask channel is 0, both factors are 255, but the source scaled by the
				    // mask adds nothing. The clamp keeps each channel within a byte.
				    if(dr>255) dr=255;

				    int dg=( (((sv >>> 8) & 0xff) * faDivG + 127)/255 * faG + 
				    		 ((dv >>> 8) & 0xff) * fbG + 127 )/255;
				    if(dg>255) dg=255;

				    int db=( (((sv) & 0xff) * faDivB + 127)/255 * faB + 
				    		 ((dv) & 0xff) * fbB + 127 )/255;
				    if(db>255) db=255;
				    
					// The top byte stays zero because the destination holds no alpha.
					dstRawStorage[dstix]=(dr<<16) | (dg<<8) | (db);   
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
