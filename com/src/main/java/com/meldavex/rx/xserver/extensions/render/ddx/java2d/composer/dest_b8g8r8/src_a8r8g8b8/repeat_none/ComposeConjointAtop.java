/*
 * Combines an a8r8g8b8 source with a destination whose pixels keep red in the low byte and blue in
 * bits 16 to 23. It uses a source factor fa and a destination factor fb, both scaled to 0..255,
 * then rounds and clamps each channel at 255. compose fetches both int-array buffers, moves a
 * negative source origin to zero, clips each destination box to the translated source bounds, and
 * rewrites each pixel in place.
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

public class ComposeConjointAtop implements IComposer {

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
			for(int sy = iy1; sy < iy2; sy++) {
				int srcix = (sy - dstImageToSrcImageTransformY) * srcStride + (ix1 - dstImageToSrcImageTransformX);
				int dstix = sy * dstStride + ix1;
				for(int sx = ix1; sx < ix2; sx++) {
					int srcColor = srcRawData[srcix];
					int dstColor = dstRawData[dstix];
					
					//fa = min(1 / src_a, 1), fb = 1 - src_a
					
					int faDiv = (srcColor >>> 24);
					// A zero alpha takes the MAX_VALUE branch, which avoids a division by zero.
					// For any alpha from 1 to 255, 65025 / alpha is at least 255, so after the
					// clamp below fa is 255 for every pixel.
					int fa = ((faDiv == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDiv));
					if(fa > 255) {
						fa = 255;
					}
					// 255 * alpha / 255 is exact, so fb is 255 minus the source alpha, in the
					// range 0..255.
					int fb = 255 - (255 * ((srcColor >>> 24)) / 255);
					if(fb > 255) {
						fb = 0;
					}
					
					// With fa at 255, each channel is (255 * s + d * fb + 127) / 255. Source 200,
					// alpha 128 and destination 100 give 63827 / 255 = 250. Source 255, alpha 0
					// and destination 255 give 510, which is clamped to 255.
					int r = (((((srcColor >>> 16) & 0xFF) * fa) + (((dstColor & 0xFF) * fb)) + 127)) / 255;
					if(r > 0xFF) {
						r = 0xFF;
					}
					int g = (((((srcColor >>> 8) & 0xFF) * fa) + (((dstColor >>> 8) & 0xFF) * fb)) + 127) / 255;
					if(g > 0xFF) {
						g = 0xFF;
					}
					int b2 = (((((srcColor) & 0xFF) * fa) + (((dstColor >>> 16) & 0xFF) * fb)) + 127) / 255;
					if(b2 > 0xFF) {
						b2 = 0xFF;
					}
					// Blue goes back into bits 16 to 23 and red into the low byte, matching how
					// the destination was read; the top byte is left zero.
					dstRawData[dstix] = b2 << 16 | g << 8 | r;
					
					srcix++;
					dstix++;
				}
			}
		}
	}

}
