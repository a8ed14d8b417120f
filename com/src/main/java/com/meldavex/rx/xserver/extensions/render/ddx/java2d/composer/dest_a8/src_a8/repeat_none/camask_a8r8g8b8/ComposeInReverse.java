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
 * Result Type: a
 * 
 * Function:
 * FA = 0
 * FB = Ab
 * 
 * */
public class ComposeInReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Only the destination changes: each pixel is scaled by the source alpha times the mask's
	 * alpha byte. The source picture also gives the bounds.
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
		// Mask rows are indexed as exactly width ints long, and mask (0,0) lines up with dstX,
		// dstY after the negative-source shift below.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		if(dstClipOnSurface == null) {
			// A null clip means the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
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
			
			// Each clip box is cut to the source bounds mapped into destination space. A box
			// outside them leaves dx1 >= dx2, so the loops do nothing.
			if(dx1 < srcX+toDestX)dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY)dy1 = srcY+toDestY;

			if(dx2 > srcX2+toDestX)dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY)dy2 = srcY2+toDestY;
		
			for (int y = dy1;y<dy2;y++) {
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for (int x = dx1;x<dx2;x++) {
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int fbA = ((sv & 0xff)*(mv>>>24) + 0x7f)/255;
					// Adding 0x7f rounds to nearest. Dest 200 with source 255 and mask alpha 128
					// gives fbA 128 and (25600+127)/255 = 100. The largest result is 255, so no clamp is needed.
					int da = ((dv & 0xff )*fbA + 0x7f)/255;
					dstRawStorage[dstix] = (byte) da;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
