/*
 * Multiplies each pixel of an 8-bit alpha destination by the alpha byte of the matching ARGB mask
 * pixel, within the destination clip. compose reads the destination's byte storage and the mask's
 * int storage, trims each clip box to where the source picture lands, then walks each row with a
 * destination index and a mask index moving together. Only the source's width, height and surface
 * translation are used; its pixels are never read.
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

/**
 * In: Dc=0.0, Dα=FaS*S+FaD*D
 * Src: Da=0, Sa=0, Sc=0, Oa=0, Oc=0
 * Dst: Sa=FaD=Ab=ma , Dc=D
 * Op: Dc=D  (In)
 */
public class ComposeInReverse implements IComposer {
	/**
	 * Mask pixels are packed ints whose top byte is alpha; the mask's top-left corner is aligned
	 * with the adjusted dstX, dstY.
	 */
	private final BufferedImage maskImage;
	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte dstRawStorage[] =  (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		//if no clipping region is set, then just use all the drawable extents as clip extents;
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		int toDestX, toDestY;
		// A negative source origin is cut off by moving the destination the same amount, e.g.
		// srcX=-3, dstX=10 becomes srcX=0, dstX=13.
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
				// The mask is indexed with its width as stride; the clamps keep dx1 at or after
				// dstX and dy1 at or after dstY, so both offsets are zero or more.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbA = mv >>> 24;
					// Rounded da*ma/255, never above 255, so no clamp is needed; e.g. da=200,
					// ma=128 gives (25600+127)/255=100, and ma=255 leaves da unchanged.
					int da = ((dv&0xff)*fbA+127)/255;
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
