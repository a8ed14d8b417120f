/*
 * Scales every destination pixel in place by the disjoint in-reverse factor, taken from its own
 * alpha and a per-channel a8r8g8b8 mask; source pixels are never read. The source picture still
 * bounds the work. compose clips each box of the given clip, or of the whole destination drawable
 * when none is given, to the source rectangle moved to the destination origin.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointInReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		final int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
		
		final int dstStride =  surfaceBuffer.getStorageStride() ;
		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		final int maskStride = maskImage.getWidth();
		
		// No clip use whole dest buffer
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Clamp a negative source origin to 0, shifting the destination to match
		if (srcX < 0) {
			dstX-= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY-= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture); 		
		
		// Source size plus surface translation, used here only to bound the boxes.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		final int toDestX = dstX - srcX;
		
		final int toDestY = dstY - srcY;
		

		
		for (Box box:dstClipOnSurface) {
			
			int dx1 = box.getX1();
			
			int dy1 = box.getY1();
			
			int dx2 = box.getX2();
			
			int dy2 = box.getY2();
			
			// Restrict the box to the moved source rectangle; an empty result runs no pixels.
			if (dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
			if (dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
			if (dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
			if (dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;
			
			

			for (int y = dy1;y < dy2; y++) {
				
				// Only destination and mask indexes are needed; the mask counts from dstX/dstY.
				int dstix = ((y) * dstStride)  + dx1;
				int maskix = ((y-dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					
					// Factor per channel is 255 - 255*(255-M)/Da floored at 0, M being the mask
					// alpha or colour byte. Da 0 gives 0 and clears the pixel; Da 0xff with mask
					// alpha 0x80 gives 128, so alpha becomes (255*128+127)/255 = 128.
					int fbDiv = dv>>>24;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE :  ( 0xff * (0xff - (mv >>> 24))) / fbDiv;
					int fbR  = fbDiv == 0 ? Integer.MAX_VALUE :  ( 0xff * (0xff - ((mv >>> 16) & 0xff))) / fbDiv;
					int fbG  = fbDiv == 0 ? Integer.MAX_VALUE : ( 0xff * (0xff - ((mv >>> 8) & 0xff))) / fbDiv;
					int fbB  = fbDiv == 0 ? Integer.MAX_VALUE : ( 0xff * (0xff - ((mv) & 0xff))) / fbDiv;

					
					fbA = 	fbA > 0xff ? 0x0 : 0xff - fbA;
					fbR = 	fbR > 0xff ? 0x0 : 0xff - fbR;
					fbG = 	fbG > 0xff ? 0x0 : 0xff - fbG;
					fbB = 	fbB > 0xff ? 0x0 : 0xff - fbB;
						
					
					int da = 0;
					int dr = 0;
					int dg = 0;
					int db = 0;
					
					// Each product is at most 255*255, so with the 0x7f rounding every channel
					// stays within a byte and needs no clamp.
					da = (((dv >>> 24 )  * fbA)+0x7f)/0xff;
					
					dr = ((((dv >>> 16)  & 0xff)   * fbR)+0x7f)/0xff;
					
					dg = ((((dv >>> 8)  & 0xff)  * fbG)+0x7f)/0xff;
					
					db = ((((dv)  & 0xff)  * fbB)+0x7f)/0xff;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}

	}

}
