/*
 * Sets destination pixels to zero inside the clip, limited to the rectangle the source picture
 * would cover. compose never fetches the source buffer or reads source pixels. It still uses the
 * source picture's size, surface translation and origins to bound the cleared area, so a source
 * picture must be passed.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeClear implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		
		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstSB = dstSurfaceOwner.getBuffer();
		int[] dstRawData = (int[]) dstSB.getRawStorage();
		int dstStride = dstSB.getStorageStride();
		
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point srcTransform = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcImageWidth = srcPicture.getDrawable().getWidth() + srcTransform.x;
		int srcImageHeight = srcPicture.getDrawable().getHeight() + srcTransform.y;
		
		int dstImageToSrcImageTransformX = dstX - srcX;
		int dstImageToSrcImageTransformY = dstY - srcY;
		
		for(Box b : dstClipOnSurface) {
			int ix1 = b.getX1();
			int iy1 = b.getY1();
			int ix2 = b.getX2();
			int iy2 = b.getY2();
			
			// Clipping matches the blending composers: the cleared area starts at dstX, after any
			// negative srcX has shifted it, and ends at the source width plus translation plus
			// offset. For example, dstX 13, width 20 and offset 13 clear columns 13 to 32.
			if(ix1 < srcX + dstImageToSrcImageTransformX) {
				ix1 = srcX + dstImageToSrcImageTransformX;
			}
			if(iy1 < srcY + dstImageToSrcImageTransformY) {
				iy1 = srcY + dstImageToSrcImageTransformY;
			}
			if(ix2 > srcImageWidth + dstImageToSrcImageTransformX) {
				ix2 = srcImageWidth + dstImageToSrcImageTransformX;
			}
			if(iy2 > srcImageHeight + dstImageToSrcImageTransformY) {
				iy2 = srcImageHeight + dstImageToSrcImageTransformY;
			}
			for(int sy = iy1; sy < iy2; sy++) {
				int dstix = sy * dstStride + ix1;
				for(int sx = ix1; sx < ix2; sx++) {
					// Zero clears all three colour bytes and the top byte.
					dstRawData[dstix] = 0x00000000;
					dstix++;
				}
			}
		}	
		
		
	}

}
