/*
 * Scales each covered pixel of an ARGB int destination buffer in place by per-channel factors
 * taken from a component-alpha mask and the pixel's own alpha, with no source colour contributing.
 * compose reads only the destination and mask arrays. The source picture supplies just its size
 * and surface translation, which bound the boxes of the destination region. Every channel, alpha
 * included, is multiplied by min(255*(255-mask channel)/dest alpha, 255).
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
 * Composer for DISJOINT_OUT_REVERSE operation. Destination channels are scaled by min((1 - mask channel) / dest alpha, 1)
 *
 */
public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstRegionOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage [] = (int []) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask's row stride is its width, and its pixel (0,0) lines up with destination (dstX,
		// dstY), as maskix shows.
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstRegionOnSurface == null)
			dstRegionOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// Moving the destination origin by the same amount keeps the source-to-destination offset
		// transX, transY unchanged.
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
			
			// Boxes are narrowed to where the translated source lies; a box left empty makes the
			// row or pixel loop run zero times.
			if(dx1 < srcX + transX)
				dx1 = srcX + transX;
			
			if(dy1 < srcY + transY)
				dy1 = srcY + transY;
			
			if(dx2 > srcWidth + transX)
				dx2 = srcWidth + transX;
			
			if(dy2 > srcHeight + transY)
				dy2 = srcHeight + transY;

			for(int y = dy1 ;  y < dy2 ; y++) {
				
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for(int x = dx1 ; x < dx2 ; x++, dstix++,maskix++) {
					
					int dst = dstRawStorage[dstix];
					int msk = maskRawStorage[maskix];
					
					/*
					 * OUT_REVERSE: Fa = 0, Fb = min((1-Aa)/Ab,1)
					 */
					
					int fb = dst >>> 24;
					
					// All four factors divide by the destination alpha, not by a colour channel; a
					// zero alpha takes the MAX_VALUE branch and clamps to 255.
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
					
					// Example: dest alpha 200, mask alpha 100: Fa = 255*155/200 = 197, da =
					// (200*197+127)/255 = 155. With dest alpha 0 every factor is 255 and
					// (c*255+127)/255 = c, so the pixel is left unchanged.
					int da = (((dst >>> 24) * Fa) + 127) / 0xff;
					int dr = ((((dst >>> 16) & 0xff) * Fr) + 127) / 0xff;
					int dg = ((((dst >>> 8) & 0xff) * Fg) + 127) / 0xff;
					int db = (((dst & 0xff) * Fb) + 127) / 0xff;
					
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}
}
