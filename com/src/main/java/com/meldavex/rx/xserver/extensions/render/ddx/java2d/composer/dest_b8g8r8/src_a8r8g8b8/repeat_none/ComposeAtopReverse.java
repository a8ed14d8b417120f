/*
 * Scales each destination pixel by the alpha of the matching a8r8g8b8 source pixel; the source
 * colour channels are never used. compose fetches both int-array buffers and moves a negative
 * source origin to zero. It then clips each destination box to where the translated source image
 * lies and rewrites those pixels in place, so areas outside the source keep their colour.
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

public class ComposeAtopReverse implements IComposer {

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
			// The source index walks the source row from the column that matches ix1, and only its
			// alpha byte is read.
			for(int sy = iy1; sy < iy2; sy++) {
				int srcix = (sy - dstImageToSrcImageTransformY) * srcStride + (ix1 - dstImageToSrcImageTransformX);
				int dstix = sy * dstStride + ix1;
				for(int sx = ix1; sx < ix2; sx++) {
					int srcColor = srcRawData[srcix];
					int dstColor = dstRawData[dstix];
					
					// atop-reverse: dest scaled by the source alpha
					
					int fromSource = (srcColor >>> 24);
					// Each channel becomes (d * alpha + 127) / 255, rounded: destination 200 with
					// alpha 128 gives 25727 / 255 = 100. Because alpha is at most 255 the result
					// never exceeds d, so no clamp is needed, and alpha 0 turns the pixel black.
					int r = (((dstColor & 0xFF) * fromSource) + 127) / 255;
					int g = (((((dstColor >>> 8) & 0xFF) * fromSource)) + 127)/255;
					int b2 = (((((dstColor >>> 16) & 0xFF) * fromSource)) + 127) / 255;
					
					dstRawData[dstix] = b2 << 16 | g << 8 | r;
					
					srcix++;
					dstix++;
				}
			}
		}
	}

}
