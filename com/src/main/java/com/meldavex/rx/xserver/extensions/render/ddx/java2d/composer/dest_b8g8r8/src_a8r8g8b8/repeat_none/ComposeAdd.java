/*
 * Adds an a8r8g8b8 source picture onto a destination whose 32-bit pixels keep red in the low byte,
 * green in the middle byte and blue in bits 16 to 23, and clamps each channel at 255. compose
 * reads the int-array storage of both surfaces and moves a negative source origin to zero. It then
 * maps each destination clip box into the source image's bounds through one fixed offset and walks
 * the remaining pixels row by row. Source alpha is never read, and the top byte of each written
 * pixel is zero.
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

public class ComposeAdd implements IComposer {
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
		
		// Without a clip region, the whole extent of the destination drawable is composed.
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source origin is moved to zero and the destination origin is shifted by the
		// same amount, so srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, and no source column
		// below zero is read.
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
			
			// Each box is cut to where the source image lies on the destination. Its left edge is
			// at least srcX + offset, which equals dstX, and its right edge is at most the source
			// width plus translation plus offset. A box left empty skips both loops.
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
					// Saturating add: source red 200 plus destination red 100 gives 300, which is
					// clamped to 255.
					int r = ((srcColor >>> 16) & 0xFF) + (dstColor & 0xFF);
					if(r > 0xFF) {
						r = 0xFF;
					}
					int g = ((srcColor >>> 8) & 0xFF) + ((dstColor >>> 8) & 0xFF);
					if(g > 0xFF) {
						g = 0xFF;
					}
					int b2 = ((srcColor) & 0xFF) + ((dstColor >>> 16) & 0xFF);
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
