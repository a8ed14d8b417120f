/*
 * Composites a source whose red sits in the low byte onto an ARGB int destination buffer through a
 * per-channel ARGB mask image, replacing each covered destination pixel with the disjoint-out
 * result. compose reads the destination, source and mask int arrays, narrows each box of the
 * destination region to the translated source rectangle, then walks rows and pixels with three
 * parallel indices. Each channel factor min(255*(255-dest alpha)/mask channel, 255) scales the
 * mask channel, which in turn scales the source channel. The old destination colour does not enter
 * the result; only its alpha feeds the factors.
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
 * Composer for DISJOINT_OUT operation. Source color channels are scaled by the mask channel times min((1 - dest alpha) / mask channel, 1)
 *
 */
public class ComposeDisjointOut implements IComposer {
	/**
	 * Component-alpha mask whose pixel (0,0) lines up with destination (dstX, dstY); its width
	 * serves as the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,Region dstRegionOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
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
		
		// A negative source origin is cut away by moving the destination origin the same distance,
		// e.g. srcX -3 with dstX 10 becomes srcX 0 and dstX 13.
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
		
		// Destination x equals source x plus transX, so clipping the box to [srcX+transX,
		// srcWidth+transX) keeps each source index inside the source rectangle.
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

			for(int y = dy1 ;  y < dy2 ; y++) {
				
				int srcix = ((y - transY)* srcStride) + (dx1 - transX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for(int x = dx1 ; x < dx2 ; x++, srcix++,dstix++,maskix++) {
					
					int src = srcRawStorage[srcix];
					int dst = dstRawStorage[dstix];
					int msk = maskRawStorage[maskix];
					
					/*
					 * OUT: Fa = min((1-Ab)/Aa,1), Fb = 0
					 */
					
					int a1 = msk >>> 24;
					int r1 = (msk >>> 16) & 0xff;
					int g1 = (msk >>> 8) & 0xff;
					int b1 = msk & 0xff;
					
					int a2 = 0xff - (dst >>> 24);
					int r2 = 0xff - (dst >>> 24);
					int g2 = 0xff - (dst >>> 24);
					int b2 = 0xff - (dst >>> 24);
					
					// A zero mask channel would divide by zero; MAX_VALUE is clamped to 255 below,
					// and multiplying it by the zero channel still gives 0.
					int Fa = (a1 == 0) ? Integer.MAX_VALUE : (0xff * a2) / a1;
					int Fr = (r1 == 0) ? Integer.MAX_VALUE : (0xff * r2) / r1;
					int Fg = (g1 == 0) ? Integer.MAX_VALUE : (0xff * g2) / g1;
					int Fb = (b1 == 0) ? Integer.MAX_VALUE : (0xff * b2) / b1;
					
					if(Fa > 0xff)
						Fa = 0xff;
					if(Fr > 0xff)
						Fr = 0xff;
					if(Fg > 0xff)
						Fg = 0xff;
					if(Fb > 0xff)
						Fb = 0xff;
					
					// The source has no alpha, so the new alpha is the factor weighted by the mask alpha.
					int da = (a1 * Fa + 127) / 0xff;
					// Example: source red 200, mask red 128, dest alpha 64: Fr = 255*191/128 =
					// 380, clamped to 255; (128*255+127)/255 = 128; dr = (200*128+127)/255 = 100.
					int dr = ((src & 0xff) * ((r1 * Fr + 127) / 0xff) + 127) / 0xff;
					int dg = (((src >>> 8) & 0xff) * ((g1 * Fg + 127) / 0xff) + 127) / 0xff;
					int db = (((src >>> 16) & 0xff) * ((b1 * Fb + 127) / 0xff) + 127) / 0xff;
					
					// The source red from the low byte goes to bits 16-23, matching the
					// destination's ARGB order.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}
}
