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

/**
 * Keeps each destination channel in proportion to the inverse of the matching mask channel. Source
 * pixels are never read; the source only bounds the area.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable dstDDX = (dstPicture.getDrawable()).getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstDDX.getBuffer();
		int[] dataDst = (int[])dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();
		
		final int[] dataMask = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			// A null clip means the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		//Adjusts the src coordinates and destination coordinates when the src coordinates are below zero
		if(srcX < 0) {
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
	
			// These clamps keep x1 at or after dstX and y1 at or after dstY, so the mask index
			// below is never negative.
			if(x1 < srcX + offsetX) x1 = srcX + offsetX;
			if(y1 < srcY + offsetY) y1 = srcY + offsetY;
			if(x2 > boundX2 + offsetX) x2 = boundX2 + offsetX;
			if(y2 > boundY2 + offsetY) y2 = boundY2 + offsetY;
			
			for(int y = y1; y < y2; y++) {
				int idst = y*dstStride + x1;
				int imask = (y-dstY)*maskStride + (x1-dstX);
				
				for(int x = x1; x < x2; x++) {
					int dc = dataDst[idst];
					int mc = dataMask[imask];

					// A mask of 255 clears the channel and a mask of 0 leaves it unchanged.
					int fbR = 255 - (((mc >>> 16) & 0xFF));
					int fbG = 255 - (((mc >>> 8 ) & 0xFF));
					int fbB = 255 - (((mc >>> 0 ) & 0xFF));

					//Calculate the value of dc*fb.
					int pixr = (((dc >>> 16) & 0xFF)*fbR + 127) / 0xFF;
					int pixg = (((dc >>> 8 ) & 0xFF)*fbG + 127) / 0xFF;
					int pixb = (((dc >>> 0 ) & 0xFF)*fbB + 127) / 0xFF;

					//Store the pixel in the dstBuffer
					dataDst[idst] = (pixr << 16) | (pixg << 8) | (pixb);

					idst++;
					imask++;
				}
			}
		}					
		
	}
	
}
