/*
 * Copies source pixels straight into the destination surface within the clipped overlap, reading
 * no destination pixel and ignoring alpha. compose clips each destination clip box to the source
 * rectangle placed at dstX, dstY, then for each row copies one source int per destination int. The
 * source's low byte moves to the red position and its third byte to blue; green stays in place,
 * and the top byte of every written pixel is zero.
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
 * (In) (SA,DA)	= DA.
 * 
 * Fa = DA
 * Fb = 0
 * R = trunc (SR * DA)
 * G = trunc (SG * DA)
 * B = trunc (SB * DA)
 * 
 */
public class ComposeIn implements IComposer {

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
		
		// Folding a negative srcY into dstY keeps the source row index from going below zero; for
		// srcY -2 and dstY 4 the copy starts at source row 0 and destination row 6.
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

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY; 
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clamping the four edges to the placed source keeps srcix inside the source rows and
			// columns that the width and height describe.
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
			
			for(int dy = dy1, dy2i = iy1; dy < dy2; ++dy, ++dy2i) {				
				int srcix =  (dy2i * srcStride) + ix1;
				int dstix = (dy * dstStride) + dx1;
				for(int dx = dx1; dx < dx2; ++dx) {
					
					int sv = srcRawStorage[srcix];					

					// For sv 0x00112233 this gives red 0x33, green 0x22 and blue 0x11, written as
					// 0x00332211.
					int compCR = (0xFF & (sv)); 
					int compCG = (0xFF & (sv >>> 8));
					int compCB = (0xFF & (sv >>> 16));

					dstRawStorage[dstix] = (((compCR & 0xFF) << 16) |
											((compCG & 0xFF) << 8) |
											((compCB & 0xFF))
					);					
					// Both indices advance together, so destination column dx always reads source
					// column dx - toDestX.
					++srcix;
					++dstix;
				}
			}	
		}
	}
	
}
