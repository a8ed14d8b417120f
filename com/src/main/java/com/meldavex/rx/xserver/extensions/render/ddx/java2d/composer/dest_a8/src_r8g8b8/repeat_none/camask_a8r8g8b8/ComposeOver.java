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
 * Src: Da=0, Sa=0=1-Aa, Sc=0, Oa=0, Oc=0
 * Dst: Sa=FaD=Ab=ma (xor) =1  Dc=D
 * Op: Dc=Sα*S+FaD*D=1*0+(1-Aa)*D = D*(1-Aa)   (Over)
 */
public class ComposeOver implements IComposer {
	private final BufferedImage maskImage;
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte dstRawStorage[] =  (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask must be int-backed, one ARGB pixel per int, with its width used as the row
		// stride.
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		//if no clipping region is set, then just use all the drawable extents as clip extents;
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		int toDestX, toDestY;
		// Negative source offsets are moved onto the destination origin, so mask indices start at
		// 0.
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
			
			// Clamp the box to where the source lands in destination space. If nothing is left,
			// the loops do not run.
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
				// The mask is addressed from the adjusted destination origin and must span the
				// clipped area.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbA = 255 - (mv >>> 24);
					// The first term is the opaque source alpha scaled by the mask alpha, so the
					// mask decides how much of the destination is kept. Example da=0,
					// ma=255: (65025+0+127)/255=255.
					int da = ((mv >>> 24)*255+(dv & 0xff)*fbA+127)/255;
					if(da>255) {
						da = 255;
					}
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
		
	}
}
