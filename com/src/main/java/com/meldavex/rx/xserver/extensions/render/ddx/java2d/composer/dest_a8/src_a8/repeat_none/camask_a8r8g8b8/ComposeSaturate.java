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

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Adds the source alpha times the mask alpha to the full destination alpha. That product is
	 * scaled by the room left in the destination divided by it.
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
		// The source's right and bottom edges are its size plus its surface translation.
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
					//Component alpha
					int faDivA = ((sv & 0xff)*(mv>>>24) + 0x7f)/255;
					// A zero source times mask alpha would divide by zero, so it takes the largest
					// int and is clamped to 255. Dest 200 with source times mask alpha 255 gives
					// 255*55/255 = 55.
					int faA = faDivA == 0 ? 0x7fffffff : ((255*(255-(dv & 0xff)))/faDivA);
					if(faA > 0xff) faA = 0xff;
					
					// Continuing that example gives (14025+51000+127)/255 = 255.
					// The destination term alone can reach 255, so the sum is clamped below.
					int da = (faDivA*faA + 255*(dv & 0xff) + 0x7f)/255;
					
					if(da > 0xff) da = 0xff;
					
					dstRawStorage[dstix] = (byte) da;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
		
		
	}
 

}
