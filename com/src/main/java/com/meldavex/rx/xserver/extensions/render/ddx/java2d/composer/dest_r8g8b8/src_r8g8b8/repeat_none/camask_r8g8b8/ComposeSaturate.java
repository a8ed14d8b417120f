/*
 * Composites a source picture onto a destination where the destination keeps full weight and the
 * source is added per channel only where the mask channel is zero, using the mask held in the
 * BufferedImage given at construction. compose clips each destination box to the area covered by
 * the shifted source. For each pixel it computes sc*fa+dc*fb with fb fixed at 255 and writes the
 * clipped 24-bit result back, leaving the top byte zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable dstDDX = (dstPicture.getDrawable()).getDDXDrawable();
		IDDXDrawable srcDDX = (srcPicture.getDrawable()).getDDXDrawable();		

		ISurfaceBuffer dstBuffer = dstDDX.getBuffer();
		int[] dataDst = (int[])dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcDDX.getBuffer();
		int[] dataSrc = (int[])srcBuffer.getRawStorage();		
		int srcStride = srcBuffer.getStorageStride();
		
		final int[] dataMask = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			// With no clip given, the whole destination drawable is composited.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		//Adjusts the src coordinates and destination coordinates when the src coordinates are below zero
		if(srcX < 0) {
			// Moving dst by the same amount keeps source and destination paired and moves the mask
			// origin with them.
			dstX -= srcX;
			srcX = 0;
		}
		
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		//The bounds are extents adjusted for translation
		int boundX2 = srcPicture.getDrawable().getWidth() + p.x;
		int boundY2 = srcPicture.getDrawable().getHeight() + p.y;
		
		//Offset from source to destination coordinates
		int offsetX = dstX - srcX;
		int offsetY = dstY - srcY;

		for(Box b : dstClipOnSurface) {
			//The calculations on src are based on "destination" coordinates
			//over the dst because the "mask" is interpreted as a surface section
			//the same size as destination and not as source.
			int x1 = b.getX1();
			int y1 = b.getY1();
			int x2 = b.getX2();
			int y2 = b.getY2();
	
			// Each box is narrowed to begin at dstX/dstY and end where the source drawable ends in
			// destination space; if nothing is left, the loops do not run.
			if(x1 < srcX + offsetX) x1 = srcX + offsetX;
			if(y1 < srcY + offsetY) y1 = srcY + offsetY;
			if(x2 > boundX2 + offsetX) x2 = boundX2 + offsetX;
			if(y2 > boundY2 + offsetY) y2 = boundY2 + offsetY;
			
			for(int y = y1; y < y2; y++) {
				int isrc = (y - offsetY)*srcStride + (x1 - offsetX);
				int idst = y*dstStride + x1;
				// Mask pixel (0,0) sits at destination (dstX, dstY), with the mask's own width as
				// row stride.
				int imask = (y-dstY)*maskStride + (x1-dstX);
				
				for(int x = x1; x < x2; x++) {
					int sc = dataSrc[isrc];
					int dc = dataDst[idst];
					int mc = dataMask[imask];
					
					int faR = ((mc >>> 16) & 0xFF);
					int faG = ((mc >>> 8 ) & 0xFF);
					int faB = ((mc >>> 0 ) & 0xFF);

					// fa is 255 where the mask channel is 0 (MAX_VALUE is clipped below) and 0 for
					// any other mask value, since 0 divided by a nonzero number is 0.
					faR = faR == 0 ? Integer.MAX_VALUE : 0 / faR;
					faG = faG == 0 ? Integer.MAX_VALUE : 0 / faG;
					faB = faB == 0 ? Integer.MAX_VALUE : 0 / faB;
					
					//Clip the value at 255
					if(faR > 0xFF) faR = 255;
					if(faG > 0xFF) faG = 255;
					if(faB > 0xFF) faB = 255;

					// The destination always keeps full weight.
					int fbR = 255;
					int fbG = 255;
					int fbB = 255;

					//Calculate the value of sc*fa+dc*fb.
					int pixr = (((sc >>> 16) & 0xFF)*faR + ((dc >>> 16) & 0xFF)*fbR + 127) / 0xFF;
					// Clipping at 255 keeps the sum within 8 bits so it does not spill into the
					// next channel when packed.
					if(pixr > 0xFF) pixr = 0xFF;
					
					int pixg = (((sc >>> 8 ) & 0xFF)*faG + ((dc >>> 8 ) & 0xFF)*fbG + 127) / 0xFF;
					if(pixg > 0xFF) pixg = 0xFF;
					
					int pixb = (((sc >>> 0 ) & 0xFF)*faB + ((dc >>> 0 ) & 0xFF)*fbB + 127) / 0xFF;
					if(pixb > 0xFF) pixb = 0xFF;					

					//Store the pixel in the dstBuffer
					dataDst[idst] = (pixr << 16) | (pixg << 8) | (pixb);
					
					isrc++;					
					idst++;
					imask++;
				}
			}
		}					
		
	}
}
