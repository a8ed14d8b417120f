/*
 * Adds the ARGB mask's alpha byte to an 8-bit alpha destination, limited to the room left below
 * 255, within the destination clip. compose reads the destination byte storage and mask int
 * storage, trims each clip box to the source picture's placed area, and walks rows with
 * destination and mask indexes in step. For each pixel it computes a factor that caps the mask's
 * contribution at 255-da, scales the mask alpha by it and adds the old alpha. Source pixels are
 * never read; only the source's size and translation bound the work.
 */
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

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/*
	 Da = min(As, Ad), where Ad=1, As=ma, and Ab=1.0 
	 Dc = 0.0
	 Oa = Da
	 Oc = Oc
	 */
	@Override
	public void compose(Picture srcPicture,  Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte dstRawStorage[] =  (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The top byte of each mask int is its alpha; the row stride is taken as the mask width.
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		//if no clipping region is set, then just use all the drawable extents as clip extents;
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		int toDestX, toDestY;
		// A negative source origin moves dstX or dstY forward by the same amount, e.g. srcY=-2,
		// dstY=5 becomes srcY=0, dstY=7.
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
				// The mask's origin sits at the adjusted dstX, dstY, and the clamps keep dx1 and
				// dy1 at or past it, so both offsets are zero or more.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA = mv >>> 24;
					int faA;
					// With ma=0 the division is skipped; faA becomes 255 after the clamp and the
					// source term is (0+127)/255=0, so the pixel keeps its value.
					if(faDivA == 0) { 
						faA = Integer.MAX_VALUE;
					} else {
						// The source term ma*faA/255 is at most 255-da. Example da=100, ma=200:
						// 39525/200=197, 200*197/255=155, and 155+100=255.
						faA = (255*(255-(dv & 0xff))) / faDivA;	//force to u8.  255-(dv&0xff)=At
					}
					// The clamp keeps ma*faA at or below 65025; when room exceeds ma, e.g. da=0,
					// ma=100, faA=650 drops to 255 and the term is (25500+127)/255=100.
					if(faA>255) {
						faA = 255;
					}
										
					// Rounded source term plus the old alpha; the clamp below keeps the stored
					// value within a byte.
					int da = ((mv>>>24)*faA+127)/255+(dv&0xff);
					if(da>255) {
						da = 255;
					}
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
