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
 * Composes a disjoint out. 
 * 
 * NOTE: each color channel (R, G, B) of the mask is used as a separate alpha value
 *       (component alpha).
 */

public class ComposeDisjointOut implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Writes the source color into the destination scaled per channel by a mask-derived factor;
	 * the prior destination value is overwritten, never blended.
	 */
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
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		
		// Clamping a negative source origin to 0 moves the destination origin by the same amount
		// so source, destination and mask stay aligned.
		if (srcX <0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY <0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each clip box is cut to the source rectangle placed at dstX, dstY; boxes outside it
			// end with x1 >= x2 or y1 >= y2 and draw nothing.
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
					// Since 0 / n is 0, a zero mask channel yields Integer.MAX_VALUE, clamped
					// below to 255, and any other value yields 0. So fa is 255 only where the mask
					// channel is 0, and there the source weighted by the mask is 0.
					int faR = (faDivR==0)? Integer.MAX_VALUE:  0 / faDivR;
					int faG = (faDivG==0)? Integer.MAX_VALUE:  0 / faDivG;
					int faB = (faDivB==0)? Integer.MAX_VALUE:  0 / faDivB;
					if (faR > 0xff)
						faR = 0xff;
					if (faG > 0xff)
						faG = 0xff;
					if (faB > 0xff)
						faB = 0xff;
				
					// The source is weighted by the mask, so each channel is written as 0: (0 +
					// 127) / 255 is 0.
					int dr =  (( (sv>>> 16) & 0xff) * faDivR * faR / 0xff  + 0x7f)  /  0xff;
					int dg =  (( (sv>>> 8) & 0xff) * faDivG * faG / 0xff  + 0x7f)  /  0xff;
					int db =  (( (sv ) & 0xff) * faDivB * faB / 0xff  + 0x7f)  /  0xff;
					dstRawStorage [dstix] = (dr << 16)|(dg << 8)|(db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
