/*
 * Writes each pixel of a 24-bit destination surface as the source pixel scaled, channel by
 * channel, by the matching channel of an int-packed mask image, inside the clip region. compose
 * reads the source, destination and mask as raw int arrays. It cuts each clip box to the area the
 * source covers in destination space, then walks that area row by row, moving three indexes
 * together. The destination's old pixels are not read, only overwritten. The mask's pixel (0,0)
 * lines up with (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

/**
 * Composes a disjoint in. 
 * 
 * NOTE: each color channel (R, G, B) of the mask is used as a separate alpha value
 *       (component alpha).
 */
public class ComposeDisjointIn implements IComposer {

	/**
	 * Read in compose through a DataBufferInt cast, so it must be int-backed; its width is used as
	 * the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// getData returns a copy of the raster, so the mask is copied on each call and only read.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		
		// With no clip region, the whole destination drawable is used as one box.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		
		// A negative source origin is moved to 0 and the destination origin shifted by the same
		// amount, so toDestX/Y stay the same. For srcX -3 and dstX 10 this gives srcX 0 and dstX
		// 13, and destination columns 10 to 12 are skipped; mask indexes follow the new dstX.
		if (srcX <0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY <0) {
			dstY -= srcY;
			srcY = 0;
		}

		// srcX2 and srcY2 are the exclusive right and bottom edges of the source, shifted by its
		// surface translation.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Adding toDestX/Y to a source coordinate gives its destination coordinate.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is cut to the source area in destination space. A box lying outside it ends
			// with dx1 >= dx2 or dy1 >= dy2, and the loops write nothing.
			if (dx1 < srcX+toDestX)
				dx1 = srcX+toDestX;
			
			if (dy1 < srcY+toDestY)
				dy1 = srcY+toDestY;

			if (dx2 > srcX2+toDestX)
				dx2 = srcX2+toDestX;
			
			if (dy2 > srcY2+toDestY)
				dy2 = srcY2+toDestY;

			for (int y = dy1; y < dy2; y++) {
				// Start offsets of this row in the source, destination and mask buffers
				int srcix = (y-toDestY) * srcStride  + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage [srcix];
					int mv = maskRawStorage [maskix];
				       
					int faDivR =  (mv>>>16) & 0xff;
					int faDivG =  (mv>>>8) & 0xff;
					int faDivB =  (mv>>>0) & 0xff;
					
					// 0 divided by a nonzero channel is 0, so fa is 0 for a nonzero channel and
					// Integer.MAX_VALUE for a zero one.
					int faR = (faDivR==0)? Integer.MAX_VALUE:  0 / faDivR;
					int faG = (faDivG==0)? Integer.MAX_VALUE:  0 / faDivG;
					int faB = (faDivB==0)? Integer.MAX_VALUE:  0 / faDivB;

					// After this step fa is 255 for a nonzero channel and 0 for a zero one, so the
					// product below reduces to source times mask channel.
					faR = ((faR)>255)? 0: (255 - (faR)); 
					faG = ((faG)>255)? 0: (255 - (faG)); 
					faB = ((faB)>255)? 0: (255 - (faB)); 
					
					// Adding 0x7f rounds to nearest: 128 * 128 gives 64. With a factor of 255 the
					// channel is the source weighted by its mask channel.
					int dr =  (( (sv>>> 16) & 0xff) * faDivR * faR / 0xff  + 0x7f)  /  0xff;
					// Example: source 200, mask 128 and fa 255 give 200*128*255/255 = 25600, then
					// (25600 + 127) / 255 = 100.
					int dg =  (( (sv>>> 8) & 0xff) * faDivG * faG / 0xff  + 0x7f)  /  0xff;
					int db =  (( (sv ) & 0xff) * faDivB * faB / 0xff  + 0x7f)  /  0xff;
					// The top byte is written as 0.
					dstRawStorage [dstix] = (dr << 16)|(dg << 8)|(db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
