/*
 * Composites an 8-bit alpha-only source over an a8r8g8b8 destination through a per-channel
 * a8r8g8b8 mask, and updates the destination array in place. compose fetches the raw destination
 * int array, source byte array and mask int array, and moves a negative source origin onto the
 * destination. It then visits each destination clip box, cut to the source rectangle placed at
 * dstX - srcX and dstY - srcY. For each pixel, the new alpha is the masked source alpha plus the
 * destination alpha scaled by its inverse. Each colour channel is the destination colour scaled by
 * the inverse of the source alpha times that channel's mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeOver implements IComposer {
	/**
	 * Mask pixels are read as packed a8r8g8b8 ints, with (dstX, dstY) as the mask origin after the
	 * origin shift.
	 */
	private final BufferedImage maskImage;
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstAccess[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte srcAccess[] = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		int maskAccess[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// A null clip means the full destination drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		
		// A negative source origin moves the destination origin the other way, so srcX -3 with
		// dstX 8 becomes srcX 0 and dstX 11.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}		
		Point xlat = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcWidth = xlat.x + srcPicture.getDrawable().getWidth();
		int srcHeight = xlat.y + srcPicture.getDrawable().getHeight();
		
		int srcRightToDest = dstX;
		int srcLeftToDest = srcRightToDest - srcX;
		int srcBottomToDest = dstY;
		int srcTopToDest = srcBottomToDest - srcY;		
		
		for(Box box: dstClipOnSurface) {
			// clip the box to the source area mapped onto the destination
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			// Clamping to dstX and to the mapped source right edge limits columns to the source
			// area. A box outside the source leaves x1 >= x2 and draws nothing.
			if(x1 < (srcX + srcLeftToDest))
				x1 = (srcX + srcLeftToDest);
			if(y1 < (srcY + srcTopToDest))
				y1 = (srcY + srcTopToDest);
			if(x2 > (srcWidth + srcLeftToDest))
				x2 = (srcWidth + srcLeftToDest);
			if(y2 > (srcHeight+ srcTopToDest))
				y2 = (srcHeight + srcTopToDest);
			
			for(int y = y1; y < y2; y++) {
				int srcix = ((y - srcTopToDest) * srcStride) + (x1-srcLeftToDest);
				int dstix = (y * dstStride) + x1;
				int maskix = ((y - dstY) * maskStride) + (x1-dstX);
				for(int x = x1; x < x2; x++){
					int sv = (srcAccess[srcix]);
					int dv = (dstAccess[dstix]);
					int mv = (maskAccess[maskix]);
					// These are 255 minus the source alpha times the mask, and scale only the
					// destination.
					int fa2 = 255 - (((sv & 0xff) * (mv >>> 24) + 127) / 255);
					int fr2 = 255 - (((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255);
					int fg2 = 255 - (((sv & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255);
					int fb2 = 255 - (((sv & 0xff) * (mv & 0xff) + 127) / 255);
					// The source alpha is scaled by the mask alpha. Masking the sign-extended
					// byte keeps it in 0..255.
					int fa = (sv & 0xff) * (mv >>> 24);
					int a_s = fa;
					int a_d = ((dv >>> 24));
					// For example, source 128, dest alpha 200 and mask alpha 255 give fa2 127 and
					// (32640+25400+127)/255 = 228. Mask alpha 0 keeps the destination alpha of 200.
					int a = (a_s + (a_d * fa2)+127) / 255;
					// The result is clamped to 255 before it is packed into the top byte.
					if(a > 255) a = 255;
					// the a8 source has no color, only the destination contributes
					int r_d = ((dv >>> 16) & 0xff);
					// The + 127 rounds the divide by 255 below. A red mask channel of 255 with
					// source 255 makes fr2 0 and clears red.
					r_d = ((r_d * fr2) + 127);
					int r = r_d / 255;
					int g_d = ((dv >>> 8) & 0xff);
					g_d = ((g_d * fg2) + 127);
					int g = g_d / 255;
					int b_d = (dv & 0xff);
					b_d = ((b_d * fb2) + 127);
					int b = b_d / 255;
					
					
					int nPixel = (a << 24) | (r << 16) | (g << 8) | b;
					dstAccess[dstix] =nPixel;
					srcix++;
					dstix++;
					maskix++;
				}			
			}
		}
	}
}
