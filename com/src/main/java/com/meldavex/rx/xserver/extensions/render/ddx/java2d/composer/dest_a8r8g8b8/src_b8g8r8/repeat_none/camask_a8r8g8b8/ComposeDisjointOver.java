/*
 * Blends a source whose red sits in the low byte onto an ARGB int destination buffer through a
 * per-channel ARGB mask image, writing the disjoint-over result in place. compose reads the
 * destination, source and mask arrays, clips each destination region box to the translated source,
 * and visits pixels row by row with matched indices. The source term is each source channel times
 * its mask channel, with the source alpha counting as full. The destination term is each
 * destination channel times min(255*(255-mask channel)/dest alpha, 255), and every sum is clamped
 * to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * Composer for DISJOINT_OVER operation
 *
 */
public class ComposeDisjointOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstRegionOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage [] = (int []) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int srcRawStorage[] = (int []) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// Mask rows use the image width as stride, and the mask origin sits at (dstX, dstY) after
		// the negative-source adjustment below.
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstRegionOnSurface == null)
			dstRegionOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}	
		
		// The clip limits are the drawable size plus the picture's surface translation.
		Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcWidth = srcPicture.getDrawable().getWidth() + surfaceTranslation.x;
		int srcHeight = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;
		
		int transX = dstX - srcX;
		int transY = dstY - srcY;
		
		int dx1,dx2;
		int dy1,dy2;
		
		for(Box b : dstRegionOnSurface) {
			
			dx1 = b.getX1();
			dy1 = b.getY1();
			dx2 = b.getX2();
			dy2 = b.getY2();
			
			if(dx1 < srcX + transX)
				dx1 = srcX + transX;
			
			if(dy1 < srcY + transY)
				dy1 = srcY + transY;
			
			if(dx2 > srcWidth + transX)
				dx2 = srcWidth + transX;
			
			if(dy2 > srcHeight + transY)
				dy2 = srcHeight + transY;

			// Indices stay inside the arrays only when the region lies within the destination
			// buffer and the mask covers every clipped pixel.
			for(int y = dy1 ;  y < dy2 ; y++) {
				
				int srcix = ((y - transY)* srcStride) + (dx1 - transX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for(int x = dx1 ; x < dx2 ; x++, srcix++,dstix++,maskix++) {
					
					int src = srcRawStorage[srcix];
					int dst = dstRawStorage[dstix];
					int msk = maskRawStorage[maskix];
					
					/*
					 * OVER: Fa = 1, Fb = min((1-Aa)/Ab,1)
					 */
					
					int fb = dst >>> 24;
					
					// These are the destination factors for alpha, red, green and blue; a
					// destination alpha of 0 takes the MAX_VALUE branch and clamps to 255, keeping
					// the full destination channel.
					int Fa = (fb == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (msk >>> 24))) / (dst >>> 24);
					int Fr = (fb == 0) ? Integer.MAX_VALUE : (0xff * (0xff - ((msk >>> 16) & 0xff))) / (dst >>> 24);
					int Fg = (fb == 0) ? Integer.MAX_VALUE : (0xff * (0xff - ((msk >>> 8) & 0xff))) / (dst >>> 24);
					int Fb = (fb == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (msk & 0xff))) / (dst >>> 24);
					
					if(Fa > 0xff)
						Fa = 0xff;
					if(Fr > 0xff)
						Fr = 0xff;
					if(Fg > 0xff)
						Fg = 0xff;
					if(Fb > 0xff)
						Fb = 0xff;
							
					// The source term is weighted by the mask alpha, and the sum can exceed
					// 255*255, hence the clamp.
					int da = ((msk >>> 24) * 0xff + ((dst >>> 24) * Fa) + 127) / 0xff;
					// Example: mask alpha 128 and dest alpha 200 give Fa = 255*127/200 = 161 and
					// da = (32640 + 32200 + 127)/255 = 254, under the clamp.
					if(da > 0xff)
						da = 0xff;
					// Source red is the low byte and blue is bits 16-23. The sum can exceed
					// 255*255, hence the clamp. Example: src 200, mask 255, dst 100 and Fr 255 give (51000 +
					// 25500 + 127)/255 = 300, clamped to 255.
					int dr = ((((msk >>> 16) & 0xff) * (src & 0xff)) + (((dst >>> 16) & 0xff) * Fr) + 127) / 0xff;
					if(dr > 0xff)
						dr = 0xff;
					int dg = ((((msk >>> 8) & 0xff) * ((src >>> 8) & 0xff)) + (((dst >>> 8) & 0xff) * Fg) + 127) / 0xff;
					if(dg > 0xff)
						dg = 0xff;
					int db = (((msk & 0xff) * ((src >>> 16) & 0xff)) + ((dst & 0xff) * Fb) + 127) / 0xff;
					if(db > 0xff)
						db = 0xff;
					
					// Blue from source bits 16-23 lands in the low byte, so the write restores
					// ARGB order.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}
}
