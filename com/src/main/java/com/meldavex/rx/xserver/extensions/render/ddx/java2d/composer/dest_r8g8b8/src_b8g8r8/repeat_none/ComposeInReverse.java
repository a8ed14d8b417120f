/*
 * Rewrites each destination pixel inside the clipped overlap with its own red, green and blue
 * bytes, so the only change is that the top byte becomes zero. The source picture is used solely
 * for its size, its surface translation and the offsets, which bound the region; none of its
 * pixels are read. compose clips each destination clip box to the placed source rectangle and
 * walks the destination rows by stride.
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
 * A = trunc (SA * DA)
 * where:
 * SA = (0x00 >> (32 - PIXMAN_FORMAT_DEPTH (op))) * (1.0 / MASK)
 * DA = (0x00 >> (32 - PICT_FORMAT_A (op)))   * (1.0 / MASK)
 * 
 * (InReverse) (SA,DA)	= SA. 
 * 
 * Fa = 0
 * Fb = SA
 * R = trunc (DR * SA)
 * G = trunc (DG * SA)
 * B = trunc (DB * SA)
 * 
 */
public class ComposeInReverse implements IComposer {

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

		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// Shifting dstX here keeps the written area aligned with where the source would land, even
		// though no source pixel is fetched.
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

		// A box lying outside the placed source ends up with dx1 >= dx2 or dy1 >= dy2, and its
		// loops run zero times.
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

			for(int dy = dy1; dy < dy2; ++dy) {				
				// Each row starts at dy times the destination stride plus dx1, so the padding
				// between rows is never touched.
				int dstix = (dy * dstStride) + dx1;
				for(int dx = dx1; dx < dx2; ++dx) {
					
					int dv = dstRawStorage[dstix];					

					int compCR = (0xFF & (dv >>> 16)); 
					int compCG = (0xFF & (dv >>> 8));
					int compCB = (0xFF & (dv));

					// For example, 0x80112233 is written back as 0x00112233.
					dstRawStorage[dstix] = (((compCR & 0xFF) << 16) |
											((compCG & 0xFF) << 8) |
											((compCB & 0xFF))
					);					
					++dstix;
				}
			}	
		}
	}
	
}
