/*
 * Lays an 8-bit alpha source over an 8-bit alpha destination, weighting the source per pixel by
 * the alpha byte of a packed-int mask. The result is written back into the destination bytes. Work
 * is limited to the destination clip, or the whole drawable when the clip is null. Each box is
 * then trimmed to the unrepeated source, and three indices step together across each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_a8r8g8b8;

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

/**Operator
 * --------
 * Type: binary
 * 
 * Function:
 * FA = 1
 * FB = 1 - Ab
 * 
 * */
public class ComposeOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * Adds the source alpha times the mask's alpha byte to the destination alpha scaled by one
	 * minus that product.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source offset shifts the destination start right or down by the same amount,
		// so source column 0 lands where it would have.
		if(srcX<0) {
			dstX -= srcX; 
			srcX=0;
		}
		
		if(srcY<0) {
			dstY -= srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		//Compose each box of the clip, limited to the source area
		for(Box box : dstClipOnSurface) {
			int	dx1 = box.getX1();
			int dy1 = box.getY1();
			int	dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// After these trims only destination pixels with a source pixel under them are
			// visited; a box wholly outside ends with dx1 >= dx2 or dy1 >= dy2 and draws nothing.
			if(dx1 < srcX+toDestX)dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY)dy1 = srcY+toDestY;

			if(dx2 > srcX2+toDestX)dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY)dy2 = srcY2+toDestY;
		
			for (int y = dy1;y<dy2;y++) {
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				// Mask coordinates start at the shifted dstX,dstY, so mask pixel 0,0 lies under
				// the first source pixel composed.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for (int x = dx1;x<dx2;x++) {
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// Adding 0x7f rounds to nearest: source 1 under mask alpha 128 gives 1 rather
					// than 0.
					int sa = ((sv & 0xff)*(mv>>>24) + 0x7f)/255;
					int fbA = 255-sa;
					// Source 200, dest 100 and mask alpha 128 give sa 100, fbA 155 and
					// (25500+15500+127)/255 = 161. The sum stays within 255; the clamp is a guard.
					int da = (255*sa + (dv & 0xff)*fbA + 0x7f)/255;
					if(da > 0xff) da = 0xff;
					// Values 128..255 become negative bytes here and are read back unsigned
					// through & 0xff.
					dstRawStorage[dstix] = (byte)da;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
		
	}
 

}
