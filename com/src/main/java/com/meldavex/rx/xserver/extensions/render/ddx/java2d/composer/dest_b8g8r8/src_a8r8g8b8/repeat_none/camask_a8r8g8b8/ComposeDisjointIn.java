/*
 * Writes source channels into a destination surface wherever the matching byte of a per-channel
 * mask is nonzero, and writes zero in every other channel. compose gets the raw arrays, trims each
 * destination clip box to the source area in destination space, and moves source, destination and
 * mask indices together along each row. The old destination pixel is never read, so the result
 * depends only on source and mask. Source red comes from bits 16–23 and lands in the destination's
 * low byte.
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

public class ComposeDisjointIn implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(BufferedImage maskImage) {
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
		
		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().
					createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
			
		// A negative source origin is raised to zero and the destination origin moves with it.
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
			
			// Limits the box to the shifted source extent; an empty result skips the box.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX; 
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
			
			for(int y=dy1;y<dy2;y++) {
				int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				int dstix = y * dstStride + dx1;
				// The mask lines up with (dstX, dstY) on the destination.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x=dx1;x<dx2;x++,srcix++,dstix++,maskix++) {
					// do compose	
					int sv = srcRawStorage[srcix];
					int mv = maskRawStorage[maskix];
					
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = (mv) & 0xFF;
					
					// A nonzero mask byte gives 0 and then 255; a zero byte gives MAX_VALUE and
					// then 0.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*0)/faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*0)/faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*0)/faDivB; 						
					faR = faR > 255 ? 0 : 255-faR;
					faG = faG > 255 ? 0 : 255-faG;
					faB = faB > 255 ? 0 : 255-faB;
					
					// With factor 255, (s*255+127)/255 is exactly s for any byte s; with factor 0,
					// 127/255 is 0. The result therefore always fits in a byte without clamping.
					int dr = (((sv >>> 16) & 0xFF) * faR + 127)/255;
					int dg = (((sv >>> 8) & 0xFF) * faG + 127)/255;
					int db = (((sv) & 0xFF) * faB + 127)/255;
					
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
				}
			}
		}
	}
}
