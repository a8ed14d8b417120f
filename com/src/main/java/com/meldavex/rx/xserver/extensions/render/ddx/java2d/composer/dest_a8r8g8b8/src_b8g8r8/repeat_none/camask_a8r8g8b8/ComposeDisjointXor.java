/*
 * Blends a source whose red sits in the low byte onto an ARGB int destination buffer through a
 * per-channel ARGB mask image, writing the disjoint-xor result in place. compose reads the
 * destination, source and mask arrays, clips each destination region box to the translated source
 * rectangle, and steps the three indices together across each row. Per pixel it builds two sets of
 * factors. One scales the mask-weighted source by min(255*(255-dest alpha)/mask channel, 255), and
 * the other scales the destination by min(255*(255-mask channel)/dest alpha, 255). It then adds
 * the two terms and clamps each channel to 255.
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
 * Composer for DISJOINT_XOR operation
 *
 */
public class ComposeDisjointXor implements IComposer {
	/**
	 * Component-alpha mask whose pixel (0,0) lines up with destination (dstX, dstY); its width
	 * serves as the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(BufferedImage maskImage) {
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
		
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstRegionOnSurface == null)
			dstRegionOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// Shifting the destination origin by the same amount as the source keeps the offset
		// transX, transY unchanged, e.g. srcX -3 with dstX 10 gives srcX 0, dstX 13, transX 13.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}	
		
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
			
			// Only the source rectangle limits the box; a box lying wholly outside it ends with
			// dx1 >= dx2 or dy1 >= dy2 and draws nothing.
			if(dx1 < srcX + transX)
				dx1 = srcX + transX;
			
			if(dy1 < srcY + transY)
				dy1 = srcY + transY;
			
			if(dx2 > srcWidth + transX)
				dx2 = srcWidth + transX;
			
			if(dy2 > srcHeight + transY)
				dy2 = srcHeight + transY;

			for(int y = dy1 ;  y < dy2 ; y++) {
				
				int srcix = ((y - transY)* srcStride) + (dx1 - transX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for(int x = dx1 ; x < dx2 ; x++, srcix++,dstix++,maskix++) {
					
					int src = srcRawStorage[srcix];
					int dst = dstRawStorage[dstix];
					int msk = maskRawStorage[maskix];
					
					/*
					 * XOR: Fa = min((1-Ab)/Aa,1)
					 *      Fb = min((1-Aa)/Ab,1)
					 */
					
					int faDivA = msk >>> 24;
					int faDivR = (msk >>> 16) & 0xff;
					int faDivG = (msk >>> 8) & 0xff;
					int faDivB = msk & 0xff;
					
					// The faDiv values are the raw mask channels; a zero channel takes MAX_VALUE,
					// which clamps to 255 and is then multiplied by a zero-scaled source, so that
					// term becomes 0.
					int Fa = (faDivA == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (dst >>> 24))) / faDivA;
					int Fr = (faDivR == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (dst >>> 24))) / faDivR;
					int Fg = (faDivG == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (dst >>> 24))) / faDivG;
					int Fb = (faDivB == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (dst >>> 24))) / faDivB;			
					
					if(Fa > 0xff)
						Fa = 0xff;
					if(Fr > 0xff)
						Fr = 0xff;
					if(Fg > 0xff)
						Fg = 0xff;
					if(Fb > 0xff)
						Fb = 0xff;
					
					// The destination factors share one divisor, the destination alpha; alpha 0
					// maps every one of them to 255, keeping the full destination term.
					int fbDiv = dst >>> 24;
					
					int Fba = (fbDiv == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (msk >>> 24))) / fbDiv;
					int Fbr = (fbDiv == 0) ? Integer.MAX_VALUE : (0xff * (0xff - ((msk >>> 16) & 0xff))) / fbDiv;
					int Fbg = (fbDiv == 0) ? Integer.MAX_VALUE : (0xff * (0xff - ((msk >>> 8) & 0xff))) / fbDiv;
					int Fbb = (fbDiv == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (msk & 0xff))) / fbDiv;
					
					if(Fba > 0xff)
						Fba = 0xff;
					if(Fbr > 0xff)
						Fbr = 0xff;
					if(Fbg > 0xff)
						Fbg = 0xff;
					if(Fbb > 0xff)
						Fbb = 0xff;
							
					// The source alpha counts as 0xff, so the masked source alpha is the mask alpha.
					// Each weighted term is at most 255*255, so
					// the sum fits an int, but it can pass 255 and is clamped.
					int da = (((faDivA * Fa) + ((dst >>> 24) * Fba)) + 127) / 0xff;
					// Example: mask alpha 255 and dest alpha 128 give Fa = 255*127/255 = 127 and
					// Fba = 0, so da = (32385 + 0 + 127)/255 = 127.
					if(da > 0xff)
						da = 0xff;
					// Source red is the low byte and blue is bits 16-23, reversed from the
					// destination. Each source channel is first scaled by its mask channel.
					// Example: src 100 under a full mask, Fr 109, dst 50 and Fbr 161 give (10900 + 8050
					// + 127)/255 = 74.
					int dr = (((((src & 0xff) * faDivR + 127) / 0xff) * Fr) + (((dst >>> 16) & 0xff) * Fbr) + 127) / 0xff;
					if(dr > 0xff)
						dr = 0xff;
					int dg = ((((((src >>> 8) & 0xff) * faDivG + 127) / 0xff) * Fg) + (((dst >>> 8) & 0xff) * Fbg) + 127) / 0xff;
					if(dg > 0xff)
						dg = 0xff;
					int db = ((((((src >>> 16) & 0xff) * faDivB + 127) / 0xff) * Fb) + ((dst & 0xff) * Fbb) + 127) / 0xff;
					if(db > 0xff)
						db = 0xff;
					
					// Each channel was clamped to 255 above, so the shifts cannot spill into a
					// neighbouring byte.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}
}
