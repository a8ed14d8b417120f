/*
 * Multiplies each colour channel of the source by the matching destination channel and writes the
 * products back into the destination surface over the clipped overlap. compose clips each
 * destination clip box to the source placed at dstX, dstY, then walks the source and destination
 * rows with their separate strides. The source keeps red in its low byte and the destination keeps
 * it in bits 16-23, so each channel pairing crosses between the two layouts.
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
 * A = trunc (SA * DA)
 * where:
 * SA = (0x00 >> (32 - PIXMAN_FORMAT_DEPTH (op))) * (1.0 / MASK)
 * DA = (0x00 >> (32 - PICT_FORMAT_A (op)))   * (1.0 / MASK)
 * 
 * Fa = DA
 * Fb = 0
 * R = trunc (SR * DA)
 * G = trunc (SG * DA)
 * B = trunc (SB * DA)
 * 
 */
public class ComposeInForCA implements IComposer {
	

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
		
		// Clip boxes are visited one after another; each is trimmed on its own, so a box with no
		// overlap with the source writes nothing.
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
			
			// srcix starts at the source column ix1 on source row dy2i, which stays aligned with
			// destination row dy.
			for(int dy = dy1, dy2i = iy1; dy < dy2; ++dy, ++dy2i) {				
				int srcix =  (dy2i * srcStride) + ix1;
				int dstix = (dy * dstStride) + dx1;
				for(int dx = dx1; dx < dx2; ++dx) {
					
					int srcARGB = srcRawStorage[srcix];					
					int dstARGB = dstRawStorage[dstix];

					// Each product is rounded by adding 0x7F before dividing by 0xFF: source 100
					// and destination 200 give 20127/255 = 78, and 255 by 255 gives 65152/255 =
					// 255, so a result never exceeds one byte.
					int compCR = ((((0xFF & (srcARGB))*(0xFF & (dstARGB >>> 16))) + 0x7F)/0xFF);
					int compCG = ((((0xFF & (srcARGB >>> 8))*(0xFF & (dstARGB >>> 8))) + 0x7F)/0xFF);
					// Blue pairs source bits 16-23 with destination bits 0-7.
					int compCB = ((((0xFF & (srcARGB >>> 16))*(0xFF & (dstARGB))) + 0x7F)/0xFF);
					
					// The top byte is left zero, so whatever the destination held there is not
					// kept.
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
