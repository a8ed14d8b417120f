/*
 * Composites each source pixel, with alpha in the top byte, onto a red-green-blue destination int
 * array in place, over clip boxes trimmed to the offset source rectangle. The source weight is
 * full for any nonzero alpha and zero otherwise, and the destination weight is 255 minus the
 * source alpha. Each channel is rounded, clamped to 255 and repacked without alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Follows the specs, computing the composite per pixel in a plain loop.
 */
public class ComposeDisjointAtop implements IComposer {

	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int x, int y,
			int transX, int transY) {
		// These the DDX implementations.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		// These are the buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer(); 
		int[] srcRawStorage =  (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if(dstClipOnSurface==null){
			// create the region only if supplied region is null.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		if(x < 0){
			transX -= x;
			x = 0;
		}
	
		if(y < 0){
			transY -= y;
			y = 0;
		}
		
		// The right and bottom limits are the source drawable's size plus its surface translation,
		// shifted by the same offset used for reading.
		Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + t.x ;
		int srcY2 = srcPicture.getDrawable().getHeight() + t.y ;
		
		int sxO = transX - x;
		int syO = transY - y;
	
		for(Box box : dstClipOnSurface){
			int xStart = box.getX1();
			int yStart = box.getY1();
			int xEnd = box.getX2();
			int yEnd = box.getY2();
			
			if(xStart < x + sxO){
				xStart = x + sxO;
			}
			
			if(yStart < y + syO){
				yStart = y + syO;
			}
			
			if(xEnd > srcX2 + sxO){
				xEnd = srcX2 + sxO ;
			}
			
			if(yEnd > srcY2 + syO){
				yEnd = srcY2 + syO;
			}
			
			for(int i=yStart;i<yEnd;i++){
				// srcix and dstix are set once per row and then stepped with j, so each row is
				// read as a contiguous run in both arrays at their strides.
				int srcix = (i - syO) * srcStride + (xStart - sxO);
				int dstix = i * dstStride + xStart; 
				for(int j=xStart;j<xEnd;j++,srcix++,dstix++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int divSa = 255 * (sv >>> 24);
					// 0 / divSa is 0 for any nonzero alpha, so fa becomes 255; zero alpha takes
					// MAX_VALUE, so fa becomes 0.
					int fa = divSa == 0 ? Integer.MAX_VALUE : 255 * 0 / divSa;
					fa = fa>255 ? 0 : 255 - fa;
					
					int divDa = 255;
					// fb is 255 minus the alpha and cannot exceed 255, so the clamp leaves it as
					// is: alpha 200 gives 55.
					int fb = 255 * (255 - (sv >>> 24)) / divDa;
					fb = fb>255 ? 255 : fb;
					
					int dstr = ((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb;
					dstr = (dstr + 127) / 255;
					// The sum can pass 255 when both terms are large, hence the clamp; source red
					// 100 and destination red 40 at alpha 200 give (25500 + 2200 + 127) / 255 =
					// 109.
					dstr = dstr > 255 ? 255 : dstr;
					
					int dstg = ((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb;
					dstg = (dstg + 127) / 255;
					dstg = dstg > 255 ? 255 : dstg;
					
					int dstb = ((sv) & 0xff) * fa + ((dv) & 0xff) * fb;
					dstb = (dstb + 127) / 255;
					dstb = dstb > 255 ? 255 : dstb;
					
					dstRawStorage[dstix] = (dstr << 16) | (dstg << 8) | dstb;
				}
			}
		}
	}
}
