package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Writes only the 8-bit destination alpha, driven by the mask's alpha byte. The r8g8b8 source
 * carries no alpha, so its coverage enters the sum as the mask alpha.
 */
public class ComposeDisjointXor implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/*
	 'D' is destination
	 'm' is mask alpha
	 
	 ab+cd-ad-bc (0.0<=m<0.5) (xor)
	 ab+cd-cd-ab  (0.5<=m<0.0)=0.0 (xor)
	 ad+bc-bc-ad  (0.0<=m<0.5)=0.0 (xor)
	 
	 ab+cd-cd     (0.5<=m<1.0) (xor) = ab+cd-ad+   bc-bc = ab + Atm1*Dam1  , where At=(1-Da/m) and Ab=(1-m/Da)
	=ad+bc-bc-ad  (1.0<=m<2.0)=0.0 (xor)
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		//TODO: if both windows are the same, how to we prevent xor overflow?
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination must be byte storage, one alpha byte per pixel, addressed in surface
		// coordinates through its stride.
		byte dstRawStorage[] =  (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		//if no clipping region is set, then just use all the drawable extents as clip extents;
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		int toDestX, toDestY;
		// A negative source origin moves the destination origin by the same amount, so source and
		// mask reads start at 0.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		toDestX = dstX-srcX;
		toDestY = dstY-srcY;
		for (Box box : dstClipOnSurface) {			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			if(dx1 < srcX+toDestX) {
				dx1 = srcX+toDestX;
			}
			if(dy1 < srcY+toDestY) {
				dy1 = srcY + toDestY;
			}
			//TODO: handle dstPicture repeat
			if(dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if(dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA = mv >>> 24;
					int faA;
					// A zero divisor is treated as saturation: the sentinel is clamped to 255
					// below. The same holds for fbA when da is 0.
					if(faDivA == 0) { 
						faA = Integer.MAX_VALUE;
					} else {
						faA = (255*(255-(dv & 0xff))) / faDivA;	//force to u8.  255-(dv&0xff)=At
					}
					if(faA>255) {
						faA = 255;
					}
					
					int fbDiv = (dv & 0xff);
					int fbA;
					if(fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						fbA = (255*(255-(mv >>> 24)));//force to u8.  255-(mv>>>24)=At
						fbA = fbA / fbDiv;	//force to u8
					}
					if(fbA>255) {
						fbA = 255;
					}
					
					// Adding 127 before dividing by 255 rounds to nearest. Example da=128, ma=255:
					// faA=127, fbA=0, (32385+0+127)/255=127.
					int da = ((mv>>>24)*faA+(dv&0xff)*fbA+127)/255;
					// With ma=0 both factors are 255 but the source term is 0; the clamp keeps the
					// rounded sum within a byte.
					if(da>255) {
						da = 255;
					}
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
