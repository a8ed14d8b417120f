/*
 * Composes a source picture into a destination surface with both the source and destination
 * weights fixed at zero, so every pixel inside the clipped overlap is written as zero. compose
 * walks the same clipped rectangle as the other composers here: negative source offsets shift the
 * destination origin, each clip box is intersected with the placed source, and parallel indices
 * step through both raw int arrays row by row. Pixels outside the destination clip or outside the
 * source bounds are left as they were.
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
 * A = 0
 * where:
 * SA = (0x00 >> (32 - PIXMAN_FORMAT_DEPTH (op))) * (1.0 / MASK)
 * DA = (0x00 >> (32 - PICT_FORMAT_A (op)))   * (1.0 / MASK)
 * 
 * (OutDisjoint) (SA,DA,f)	= max (0, SA-DA);
 * (InDisjoint) (SA,DA,f)	= min (SA, 1-DA);
 * (DisjointXor) (SA, DA, Fa, Fb)	= Over (OutDisjoint (SA, DA, Fa, Fb), InDisjoint (SA, DA, Fa, Fb));
 * 	 
 * Fa = 0
 * Fb(SA,DA)	= min (1, (1-SA)/DA).
 * 
 * 
 * 
 */
public class ComposeDisjointXor implements IComposer {
	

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

		// Without a clip region, one built from the drawable extents gives the box loop a single
		// box covering the whole destination.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}						
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}						
		
		// The translation shifts the source width and height into surface coordinates, which makes
		// srcX2 and srcY2 the exclusive right and bottom source edges.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();		

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY; 
		
		// Each box is cut to its overlap with the placed source: with srcX 5, dstX 20, width 50
		// and no translation, a box spanning 10..80 becomes 20..65.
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

			int ix1 = dx1 - toDestX;
			int iy1 = dy1 - toDestY;
			
			// dy2i tracks the source row that matches destination row dy; both start indices are
			// recomputed from their own strides on every row, so any padding at the end of a row
			// is skipped.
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
					int fractionB = 0; //0x00 - 0xFF
					if(fractionB > 255){
						fractionB = 255;
					}
					
					int compCR,compCG,compCB;
					
					// Both products are zero, so the sum is 0x7F, and integer division by 0xFF
					// yields 0 for every channel.
					compCB = ((((0xFF & (srcARGB >>> 16))*fractionA) + ((0xFF & (dstARGB))*fractionB)) + 0x7F)/0xFF;
					if(compCB > 255){
						compCB = 255;
					}
					
					compCG = ((((0xFF & (srcARGB >>> 8))*fractionA) + ((0xFF & (dstARGB >>> 8))*fractionB)) + 0x7F)/0xFF;
					if(compCG > 255){
						compCG = 255;
					}					
					
					compCR = ((((0xFF & (srcARGB))*fractionA) + ((0xFF & (dstARGB >>> 16))*fractionB)) + 0x7F)/0xFF;
					if(compCR > 255){
						compCR = 255;
					}
					
					// All 32 bits of the written pixel are zero, since each channel and the top
					// byte are zero.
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
