/*
 * Scales each pixel of an 8-bit alpha destination by the inverse of the matching ARGB mask pixel's
 * alpha byte, so full mask coverage clears it and zero coverage keeps it. compose gets the
 * destination byte storage and mask int storage, clips each destination box to the area the source
 * picture covers when placed at dstX, dstY, and steps the destination and mask indexes together
 * along each row. The source contributes only its size and surface translation.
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
 * Dst: Sa=FaD=1-Ab=ma , Dc=D
 * Op: Dc=D  (OutReverse)
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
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
		// Negative source coordinates are removed by shifting the destination forward by the same
		// amount, keeping source and destination aligned.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// srcX2 and srcY2 are the source's far edges plus its surface translation; adding toDestX
		// and toDestY maps them into destination space to cap dx2 and dy2.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		toDestX = dstX-srcX;
		toDestY = dstY-srcY;
		for (Box box : dstClipOnSurface) {			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// srcX+toDestX equals the adjusted dstX, so each box starts no earlier than the
			// placement point.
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
					
					int fbA = 255 - (mv >>> 24);
					// Example da=200, ma=64: fbA=191, (38200+127)/255=150; with ma=0 the result is
					// exactly da.
					int da = ((dv&0xff)*fbA+127)/255;
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
