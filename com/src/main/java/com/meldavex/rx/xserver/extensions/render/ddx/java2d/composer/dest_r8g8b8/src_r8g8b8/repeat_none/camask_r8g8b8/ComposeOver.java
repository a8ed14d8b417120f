/*
 * Composites a source picture onto a destination with the source at full weight and the
 * destination scaled per channel by the inverse of a mask held in the BufferedImage given at
 * construction. compose clips each destination box to the area covered by the shifted source. For
 * each pixel it adds the source channel to the destination channel times (255 - mask)/255 and
 * writes the packed 24-bit result back, leaving the top byte zero.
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

public class ComposeOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage) {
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
			// Moving dst by the same amount keeps the pairing, so srcX=-2 with dstX=5 becomes
			// srcX=0 with dstX=7.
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
	
			// Each box is narrowed to start at dstX/dstY and end where the source drawable ends in
			// destination space; an empty result skips the loops.
			if(x1 < srcX + offsetX) x1 = srcX + offsetX;
			if(y1 < srcY + offsetY) y1 = srcY + offsetY;
			if(x2 > boundX2 + offsetX) x2 = boundX2 + offsetX;
			if(y2 > boundY2 + offsetY) y2 = boundY2 + offsetY;
			
			for(int y = y1; y < y2; y++) {
				int isrc = (y - offsetY)*srcStride + (x1 - offsetX);
				int idst = y*dstStride + x1;
				// Mask pixel (0,0) corresponds to destination (dstX, dstY).
				int imask = (y-dstY)*maskStride + (x1-dstX);
				
				for(int x = x1; x < x2; x++) {
					int sc = dataSrc[isrc];
					int dc = dataDst[idst];
					int mc = dataMask[imask];
					
					// The source factor is fixed at 255, so every source channel passes at full
					// weight whatever the mask holds.
					int faR = 255;
					int faG = 255;
					int faB = 255;

					// A mask channel of 255 drops that destination channel entirely, and 0 keeps
					// it whole.
					int fbR = 255 - (((mc >>> 16) & 0xFF));
					int fbG = 255 - (((mc >>> 8 ) & 0xFF));
					int fbB = 255 - (((mc >>> 0 ) & 0xFF));
					
					//Calculate the value of sc*fa+dc*fb.
					int pixr = (((sc >>> 16) & 0xFF)*faR + ((dc >>> 16) & 0xFF)*fbR + 127) / 0xFF;
					if(pixr > 0xFF) pixr = 0xFF;
					
					int pixg = (((sc >>> 8 ) & 0xFF)*faG + ((dc >>> 8 ) & 0xFF)*fbG + 127) / 0xFF;
					if(pixg > 0xFF) pixg = 0xFF;
					
					int pixb = (((sc >>> 0 ) & 0xFF)*faB + ((dc >>> 0 ) & 0xFF)*fbB + 127) / 0xFF;
					if(pixb > 0xFF) pixb = 0xFF;					

					//Store the pixel in the dstBuffer
					dataDst[idst] = (pixr << 16) | (pixg << 8) | (pixb);
					
					// All three indices advance together because each buffer stores one int per
					// pixel along the row.
					isrc++;					
					idst++;
					imask++;
				}
			}
		}					
		
	}

}
