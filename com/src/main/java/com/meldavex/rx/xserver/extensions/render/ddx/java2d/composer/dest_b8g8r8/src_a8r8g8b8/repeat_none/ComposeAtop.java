/*
 * Blends an a8r8g8b8 source with a destination whose pixels keep red in the low byte and blue in
 * bits 16 to 23. Each channel becomes s + d * (1 - source alpha), rounded and clamped at 255.
 * compose fetches both int-array buffers, moves a negative source origin to zero, clips each
 * destination box to the translated source bounds, and rewrites each pixel in place.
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

public class ComposeAtop implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstSB = dstSurfaceOwner.getBuffer();
		int[] dstRawData = (int[]) dstSB.getRawStorage();
		int dstStride = dstSB.getStorageStride();
		ISurfaceBuffer srcSB = srcSurfaceOwner.getBuffer();
		int[] srcRawData = (int[]) srcSB.getRawStorage();
		int srcStride = srcSB.getStorageStride();
		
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
		
		// The right and bottom clip limits are the source drawable's width and height plus this
		// translation, not the bare drawable size.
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
			// srcix and dstix both start at the clipped left edge of the row and step by one per
			// pixel. Each stride turns a row number into an int offset within its own buffer.
			for(int sy = iy1; sy < iy2; sy++) {
				int srcix = (sy - dstImageToSrcImageTransformY) * srcStride + (ix1 - dstImageToSrcImageTransformX);
				int dstix = sy * dstStride + ix1;
				for(int sx = ix1; sx < ix2; sx++) {
					int srcColor = srcRawData[srcix];
					int dstColor = dstRawData[dstix];
					
					// Atop: d stays put but s-> s*d_a + d * (1 - s_a)
					
					int fromDest = 255 - ((srcColor >>> 24));
					
					// fromDest is 255 minus the source alpha, read with an unsigned shift so that
					// it stays in 0..255. Adding 127 before dividing by 255 rounds the result:
					// source red 200, alpha 128 and destination red 100 give (51000 + 12700 + 127)
					// / 255 = 250.
					int r = (255 * ((srcColor >>> 16) & 0xFF) + ((dstColor & 0xFF) * fromDest) + 127) / 255;
					// The sum can pass 255: source 255, alpha 0 and destination 255 give 510,
					// which is clamped to 255.
					if(r > 0xFF) {
						r = 0xFF;
					}
					int g = (255 * ((srcColor >>> 8) & 0xFF) + (((dstColor >>> 8) & 0xFF) * fromDest) + 127) / 255;
					if(g > 0xFF) {
						g = 0xFF;
					}
					int b2 = (255 * (((srcColor) & 0xFF)) + (((dstColor >>> 16) & 0xFF) * fromDest) + 127) / 255;
					if(b2 > 0xFF) {
						b2 = 0xFF;
					}
					
					dstRawData[dstix] = b2 << 16 | g << 8 | r;
					
					srcix++;
					dstix++;
				}
			}
		}
	}

}
