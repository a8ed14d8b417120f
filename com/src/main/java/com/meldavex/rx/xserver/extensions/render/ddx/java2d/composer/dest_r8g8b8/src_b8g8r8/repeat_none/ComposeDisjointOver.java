/*
 * Copies a source picture that keeps red in its low byte into a destination surface that keeps red
 * in bits 16-23, over the part of the destination clip that the placed source covers. compose
 * folds negative source offsets into the destination origin, bounds each clip box by the source
 * rectangle, and walks the rows with one index per raw int array. The destination term has a
 * weight of zero, so each pixel becomes the source colour with red and blue swapped and a zero top
 * byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * 
 * 
 * A = trunc (SA + DA - min (SA*DA))
 * where:
 * SA = (0x00 >> (32 - PIXMAN_FORMAT_DEPTH (op))) * (1.0 / MASK)
 * DA = (0x00 >> (32 - PICT_FORMAT_A (op)))   * (1.0 / MASK)
 * 
 * (Over) (SA,DA,S,D,Fa,Fb)	= SA*Fa + DA*Fb.
 * (Disjoint) (SA,DA,f)		= trunc (SA*t1 + DA*t2 - t1*t2*max (SA,DA)).
 * (DisjointOver) (SA,DA,S,D,Fa,Fb) 	= Over (SA,DA,S,D,Fa,Fb)*Disjoint (SA,DA,g).
 * 
 * Fa = 1	SA
 * Fb = min(SA,DA) DA
 * Fa(SA,DA)	= 1 - min ((1-SA)/DA, 1).
 * Fb(SA,DA)	= min (SA/(1-DA), 1).
 * 
 * 
 * 
 * 
 */
public class ComposeDisjointOver implements IComposer {
	

	@Override
	public void compose(Picture srcPicture, 
						Picture dstPicture, 
						Region dstClipOnSurface, 
						int srcX,
						int srcY,
						int dstX,
						int dstY) {
			
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();		

		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// A negative source offset moves the destination origin forward by the same amount: srcX
		// -3 with dstX 10 becomes srcX 0 with dstX 13.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}						
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}						
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();		

		// toDestX and toDestY turn a source coordinate into a destination one, so srcX + toDestX
		// equals dstX, and srcX2 + toDestX is the destination column just past the source's right
		// edge.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY; 
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			if(dx1 < (srcX + toDestX)) {
				dx1 = (srcX + toDestX);
			}
	
			if(dy1 < (srcY + toDestY)) {
				dy1 = (srcY + toDestY);
			}
			
			if(dx2 > (srcX2 + toDestX)) {
				dx2 = (srcX2 + toDestX);
			}
			
			if(dy2 > (srcY2 + toDestY)) {
				dy2 = (srcY2 + toDestY);
			}

			// ix1 and iy1 map the clipped corner back to source coordinates; a box that misses the
			// source leaves dx1 >= dx2 or dy1 >= dy2, and the loops below run zero times.
			int ix1 = dx1 - toDestX;
			int iy1 = dy1 - toDestY;
			
			for(int dy = dy1, dy2i = iy1; dy < dy2; ++dy, ++dy2i) {				
				int srcix =  (dy2i * srcStride) + ix1;
				int dstix = (dy * dstStride) + dx1;
				for(int dx = dx1; dx < dx2; ++dx) {
					
					int srcARGB = srcRawStorage[srcix];					
					int dstARGB = dstRawStorage[dstix];
					int fractionA = 0; //0x00 - 0xFF
					if(fractionA > 255){
						fractionA = 255;
					}
					
					int compCR,compCG,compCB;
					
					// With fractionA 0 this is (255*s + 127)/255, which returns s unchanged; for s
					// 200 that is 51127/255 = 200. Source bits 16-23 supply the destination blue
					// byte.
					compCB = ((255*((0xFF & (srcARGB >>> 16)))) + (((0xFF & (dstARGB))*fractionA)) + 0x7F)/0xFF;
					if(compCB > 255){
						compCB = 255;
					}
					
					compCG = ((255*((0xFF & (srcARGB >>> 8)))) + (((0xFF & (dstARGB >>> 8))*fractionA)) + 0x7F)/0xFF;
					if(compCG > 255){
						compCG = 255;
					}					
					
					// Red comes from the source's low byte, which completes the red and blue swap
					// between the two layouts.
					compCR = ((255*((0xFF & (srcARGB)))) + (((0xFF & (dstARGB >>> 16))*fractionA)) + 0x7F)/0xFF;
					if(compCR > 255){
						compCR = 255;
					}
					
					dstRawStorage[dstix] = (((compCR & 0xFF) << 16) |
											((compCG & 0xFF) << 8) |
											((compCB & 0xFF))
					);					
					++srcix;
					++dstix;
				}
			}	
		}
	}
	
}
