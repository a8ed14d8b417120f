/*
 * Combines a source picture with a destination surface through a per-channel mask and writes the
 * result back into the destination array. compose gathers the raw pixel arrays, trims every
 * destination clip box to the shifted source area, and steps source, destination and mask indices
 * together along each row. Each channel gets a source factor of 255 wherever its mask byte is
 * nonzero. The destination factor is 255 minus that mask byte. Destination pixels keep red in the
 * low byte and blue in bits 16–23, so channels swap between source and destination.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtop implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
	
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// BufferedImage.getData returns a copy of the raster, so this array is only read here and
		// never reaches maskImage.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().
					createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
			
		// Negative source origins are moved to zero and the destination shifts with them to keep
		// the pixel pairing.
		if(srcX < 0) { dstX-=srcX; srcX=0; }
		if(srcY < 0) { dstY-=srcY; srcY=0; }
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()+ translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Keeps the box inside the source extent as placed on the destination.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX; 
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
			
			for(int y=dy1;y<dy2;y++) {
				int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is indexed from the destination origin; e.g. dstX=10 and a box starting
				// at x=12 start at mask column 2.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
					// do compose	
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = (mv) & 0xFF;
										
					// A nonzero mask byte divides a zero numerator and gives 0, which becomes 255
					// below. A zero byte takes MAX_VALUE, which becomes 0.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*0)/faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*0)/faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*0)/faDivB;						
					faR = faR > 255 ? 0 : 255-faR;
					faG = faG > 255 ? 0 : 255-faG;
					faB = faB > 255 ? 0 : 255-faB;
					
					int fbDiv = 255;
					// With fbDiv at 255 this reduces to 255 minus the mask byte; e.g. m=64 gives
					// 191.
					int fbR = (fbDiv*(255-((mv >>> 16) & 0xFF)))/255;
					int fbG = (fbDiv*(255-((mv >>> 8) & 0xFF)))/255;
					int fbB = (fbDiv*(255-((mv) & 0xFF)))/255;
					if(fbR > 255) fbR=255;
					if(fbG > 255) fbG=255;
					if(fbB > 255) fbB=255;
					
					// Source 100, destination 200 and m=64 give (25500+38200+127)/255 = 250. The
					// clamp is reached: m=1 with both channels at 255 gives 509 before it is cut
					// to 255.
					int dr = ((((sv >>> 16) & 0xFF) * faR) + (((dv) & 0xFF) * fbR) + 127)/255;
					if(dr>255) dr=255;
					int dg = ((((sv >>> 8) & 0xFF) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 127)/255;
					if(dg>255) dg=255;
					int db = ((((sv) & 0xFF) * faB) + (((dv >>> 16) & 0xFF) * fbB) + 127)/255;
					if(db>255) db=255;
					
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
				}
			}
		}
	}
}
