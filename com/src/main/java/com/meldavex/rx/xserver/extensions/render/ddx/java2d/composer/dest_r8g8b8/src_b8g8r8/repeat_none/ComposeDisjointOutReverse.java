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
 * A = max(0, DA-SA)
 * where:
 * SA = (0x00 >> (32 - PIXMAN_FORMAT_DEPTH (op))) * (1.0 / MASK)
 * DA = (0x00 >> (32 - PICT_FORMAT_A (op)))   * (1.0 / MASK)
 * 
 * (OutDisjoint) (SA,DA,f)	= max (0, DA-SA);
 * (InReverse) (SA,DA)	= DA;
 * (DisjointOutReverse) (SA, DA, Fa, Fb)	= InReverse (SA, DA) * OutDisjoint (SA, DA, Fa, Fb).
 * 
 * Fa = 0
 * Fb(SA,DA)		= max (0, DA-SA).
 * 
 * R = max(max(0, DA-SA) * DR{ + SR*0 }, 0), 0.0, 1.0)
 * G = max(max(0, DA-SA) * DG{ + SG*0 }, 0), 0.0, 1.0)
 * B = max(max(0, DA-SA) * DB{ + SB*0 }, 0), 0.0, 1.0)
 */
public class ComposeDisjointOutReverse implements IComposer {
	

	/**
	 * Uses only the destination. The source picture only limits the area, and its pixels are never
	 * read. Because the factor is fixed at 0, every pixel in the clipped area ends up 0.
	 */
	@Override
	public void compose(Picture srcPicture, 
						Picture dstPicture, 
						Region dstClipOnSurface, 
						int srcX,
						int srcY,
						int dstX,
						int dstY) {
			
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();		

		// With no clip, the whole destination drawable is processed.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// Skips source columns left of 0 and moves the destination start by the same amount, so
		// toDestX is unchanged. For example, srcX = -3 and dstX = 10 become srcX = 0 and dstX =
		// 13, and toDestX stays 13.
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

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY; 
		
		for(Box box : dstClipOnSurface) {
			// dx1 and dx2 hold the box's x edges, and dy1 and dy2 its y edges. The x2 and y2 edges
			// are exclusive.
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clamps the box to the source extents mapped into destination space. A box that ends
			// up empty skips both loops.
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

			for(int dy = dy1; dy < dy2; ++dy) {				
				int dstix = (dy * dstStride) + dx1;
				for(int dx = dx1; dx < dx2; ++dx) {
										
					int dstARGB   = dstRawStorage[dstix];
					// Each channel becomes (c*0 + 127)/255, which is 0 for any c from 0 to 255.
					int fractionA = 255 - 255; //255 pure alpha
					if(fractionA > 255){
						fractionA = 255;
					}
					
					int compCR,compCG,compCB;
					
					compCR = ((((0xFF & (dstARGB >>> 16))*fractionA) + 0x7F)/0xFF);			
					compCG = ((((0xFF & (dstARGB >>> 8))*fractionA) + 0x7F)/0xFF);		
					compCB = ((((0xFF & (dstARGB))*fractionA) + 0x7F)/0xFF);

					// The top byte is always written as 0.
					dstRawStorage[dstix] = (((compCR & 0xFF) << 16) |
											((compCG & 0xFF) << 8) |
											((compCB & 0xFF))
					);
					dstix++;					
				}
			}	
		}
	}
	
}
