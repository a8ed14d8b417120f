/*
 * compose reads the destination's int array, the source's byte array and the mask's int array,
 * shifts a negative source origin onto the destination, and visits each destination clip box cut
 * down to the mapped source rectangle. Each row sets three starting indices, which then step
 * together one pixel at a time, and the mask is indexed relative to (dstX, dstY). Each channel's
 * factor is the source alpha times the matching mask channel, rounded by (x*y+127)/255. The
 * destination channel is multiplied by that factor, so no result can exceed its old value.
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

/**
 * Scales an a8r8g8b8 destination in place by the source alpha times a per-channel mask. The source
 * also bounds the area.
 */
public class ComposeInReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstAccess[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte srcAccess[] = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		int maskAccess[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// A null clip stands for the full destination drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		
		// Moving the destination origin along with the source keeps source indices non-negative,
		// so srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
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
		// Adding srcLeftToDest or srcTopToDest to a source coordinate gives the destination
		// coordinate, and they equal dstX - srcX and dstY - srcY after the shift.
		int srcLeftToDest = srcRightToDest - srcX;
		int srcBottomToDest = dstY;
		int srcTopToDest = srcBottomToDest - srcY;		
		
		for(Box box: dstClipOnSurface) {
			// clip the box to the source area mapped onto the destination
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			// x1 is raised to dstX and x2 is lowered to the source's right edge on the
			// destination. When the box misses the source, x1 >= x2 and the loop writes nothing.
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
					// The byte is sign-extended here, so each use masks it with 0xff to get
					// 0..255.
					int sv = (srcAccess[srcix]);
					int dv = (dstAccess[dstix]);
					int mv = (maskAccess[maskix]);

					// destination is scaled by the source alpha times the mask, per channel
					int fa = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
										
					int a_s = ((dv) >>> 24);
					// Each channel becomes (d * m + 127) / 255 with m weighted by the source alpha.
					// With source 255, mask 255 keeps a value, mask 0 clears it, and d 200 with m
					// 128 gives 100.
					int a = ((a_s * fa)+127) / 255;
					int fr = ((sv & 0xff) * ((mv >>> 16) &0xff) + 127) / 255;
					int r= ( ((((dstAccess[dstix] >>>16)&0xff) * fr)+127) / 255);
					int fg = ((sv & 0xff) * ((mv >>> 8) &0xff) + 127) / 255;
					int g = ( ((((dstAccess[dstix] >>>8 )&0xff) * fg)+127) / 255);
					
					int fb = ((sv & 0xff) * ((mv) &0xff) + 127) / 255;
					int b = ( ((((dstAccess[dstix]       )&0xff) * fb)+127) / 255);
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
