/*
 * Blends an 8-bit alpha source into an 8-bit alpha destination in place, weighting the source per
 * pixel by the alpha byte of a packed-int mask. compose moves negative source offsets onto the
 * destination. It takes each box of the destination clip, or the whole drawable when the clip is
 * null, and trims it to where the source lands. For each pixel it derives two factors from how
 * much room each alpha leaves for the other.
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

public class ComposeDisjointXor implements IComposer{
	private final BufferedImage maskImage;
	
	
	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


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
		if(srcX<0) {
			// Moving the destination by the same amount keeps dst = src + toDestX; srcX -3 with
			// dstX 10 becomes srcX 0 and dstX 13.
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
			
			// srcX+toDestX equals dstX, so this trims the box to the placed source's left edge; if
			// the trims cross, the loops below run zero times.
			if(dx1 < srcX+toDestX)dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY)dy1 = srcY+toDestY;

			if(dx2 > srcX2+toDestX)dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY)dy2 = srcY2+toDestY;
		
			for (int y = dy1;y<dy2;y++) {
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				// The mask is read relative to the shifted destination origin, one int per pixel,
				// with rows as wide as the image.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for (int x = dx1;x<dx2;x++) {
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					// >>>24 yields the mask alpha as 0..255, where a signed shift would go
					// negative for alpha 128 and up.
					int mv = maskRawStorage[maskix];
					//Component alpha
					int faDivA = ((sv & 0xff)*(mv>>>24) + 0x7f)/255;
					// A zero source times mask alpha would divide by zero, so it takes the largest
					// int and is clamped to 255 below. Dest 100 with source times mask alpha 200
					// gives 255*155/200 = 197.
					int faA = faDivA == 0 ? 0x7fffffff : ((255*(255-(dv & 0xff)))/faDivA);
					if(faA > 0xff) faA = 0xff;
					
					int fbDiv = (dv & 0xff);
					// Zero destination alpha is handled the same way. Dest 100 with source times
					// mask alpha 200 gives 255*55/100 = 140.
					int fbA = fbDiv == 0 ? 0x7fffffff : (255*(255-faDivA)/fbDiv);
					if(fbA > 0xff) fbA = 0xff;
					
					// Continuing the examples above, source times mask alpha 200 and dest 100 give
					// (200*197+100*140+127)/255 = 209.
					int da = (faDivA*faA + (dv & 0xff)*fbA + 0x7f)/255;
					
					if(da > 0xff) da = 0xff;
					
					// The byte cast stores 128..255 as negative values, which the & 0xff reads
					// undo.
					dstRawStorage[dstix] = (byte) da;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
		
	}

 

}
