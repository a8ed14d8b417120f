/*
 * Blends a source picture into a destination surface through a per-channel mask image and
 * overwrites the destination pixels in place. compose takes the raw int arrays of both drawables
 * and of the mask. It limits each box of the destination clip to the source area moved into
 * destination space, then walks each row with source, destination and mask indices that advance
 * together. Source red is read from bits 16–23, while the destination is read and written with red
 * in the low byte and blue in bits 16–23.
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

public class ComposeConjointXor implements IComposer {
	
	/**
	 * Its red, green and blue bytes weight each channel separately; mask pixel (0,0) lines up with
	 * (dstX, dstY).
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointXor(BufferedImage maskImage) {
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
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// With no clip given, the whole destination drawable is covered.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().
					createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
			
		// A negative source origin is moved to zero and the destination origin moves by the same
		// amount, so each source pixel still meets the same destination pixel.
		if(srcX < 0) { dstX-=srcX; srcX=0; }
		if(srcY < 0) { dstY-=srcY; srcY=0; }
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()+ translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;
		// Adding this offset turns a source coordinate into a destination one; e.g. srcX=5 and
		// dstX=20 give 15.
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// If trimming leaves an empty box, the row and column loops run zero times.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX; 
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
			
			for(int y=dy1;y<dy2;y++) {
				int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
					// do compose	
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = (mv) & 0xFF;
					
					// For a mask byte m, 65025/m is at least 255 and equals 255 only at m=255. The
					// next step maps 255 to 0 and anything larger to 0, so the source factor is 0
					// for every byte value, including m=0 through MAX_VALUE.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB; 						
					faR = faR > 255 ? 0 : 255-faR;
					faG = faG > 255 ? 0 : 255-faG;
					faB = faB > 255 ? 0 : 255-faB;
					
					int fbDiv = 255;
					// With fbDiv at 255 this equals the mask byte, and the step below leaves 255
					// minus it; e.g. m=64 gives 191.
					int fbR = (fbDiv*((mv >>> 16) & 0xFF))/255;
					int fbG = (fbDiv*((mv >>> 8) & 0xFF))/255;
					int fbB = (fbDiv*((mv) & 0xFF))/255;
					fbR = fbR > 255 ? 0 : 255-fbR;
					fbG = fbG > 255 ? 0 : 255-fbG;
					fbB = fbB > 255 ? 0 : 255-fbB;
					
					// A destination red of 200 with fb 191 and source factor 0 gives
					// (38200+127)/255 = 150.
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
