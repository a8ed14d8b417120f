/*
 * Scales each destination pixel inside the clip by a per-channel mask: red by the mask's low byte,
 * green by bits 8 to 15 and blue by bits 16 to 23, each as value times mask over 255, rounded,
 * with the top byte written as zero. Source pixels are not read; the source's size and surface
 * translation only bound the area, after negative source offsets are moved onto the destination
 * position. Each clip box is narrowed to that area and walked row by row, with destination and
 * mask indices advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeAtopReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture,Picture dstPicture,Region dstClipOnSurface,int x_src,int y_src, int x_dst,int y_dst) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dstData = (int[])dstBuffer.getRawStorage();		
		int dst_stride = dstBuffer.getStorageStride();
		
		int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int mask_stride = maskImage.getWidth();
		
		// A null clip stands for the whole extents of the destination drawable.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		//-------------------------
		//Ko checke za src izrez negativen (v desno ali navzdol) sprememo translacijo zaslona in zacetek prepisovanja
		//ne spremenimo pa dolzine prepisovanja, zato ostane tudi desna in spodnja meja prepisovanja ista kot brez ajustiranja.
		//To tudi preveri velikost izrezane slike, saj bos to ne glede ali je negativen ali pozitiven izrez
		
		if (x_src < 0) {
			x_dst -= x_src;
			x_src = 0; 
		}
		if (y_src < 0) { 
			y_dst -= y_src;
			y_src = 0;
		}

		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
				
		int right_boundary = srcPicture.getDrawable().getWidth() + p.x;
		int bottom_boundary = srcPicture.getDrawable().getHeight() + p.y;
		
		int dx = x_dst - x_src;
		int dy = y_dst - y_src;

		for (Box box : dstClipOnSurface) {			
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
						
			// dx and dy translate source coordinates into destination ones, so these clamps keep x
			// between x_dst and source width plus translation plus dx, and y likewise. Boxes
			// emptied by the clamps run no iterations.
			if (x1 < x_src + dx) x1 = x_src + dx;
			if (y1 < y_src + dy) y1 = y_src + dy;
			if (x2 > right_boundary + dx) x2 = right_boundary + dx;
			if (y2 > bottom_boundary + dy) y2 = bottom_boundary + dy;
			
			for (int i=y1; i<y2; i++) {
				int dst_index = (i*dst_stride)	+ x1;
				// Mask coordinates are taken relative to the adjusted destination origin, with the
				// mask image width as the row stride.
				int index = ((i - y_dst)*mask_stride) + (x1 - x_dst);
 				
				for (int j=x1; j<x2; j++) {
				
					int dst_pixel = dstData[dst_index];
					int mask_pixel = maskData[index];
														
					//mask_pixel is already xxrrggbb, just byte switched					
					int ba = (mask_pixel & 0xff);
					int bg = ((mask_pixel>>8) & 0xff);
					int bb = ((mask_pixel>>16) & 0xff);

					// Example: dst red 200 and mask low byte 100 give (20000 + 127) / 255 = 78.
					// Mask 255 keeps the channel and mask 0 clears it.
					int dst_r = (((dst_pixel >> 16) & 0xff) * ba + 0x7f) / 0xff;
					int dst_g=(((dst_pixel >> 8) & 0xff) * bg + 0x7f) / 0xff;
					int dst_b=((dst_pixel & 0xff) * bb + 0x7f) / 0xff;

					dstData[dst_index] = (dst_r << 16) | (dst_g << 8) | (dst_b << 0);					
					dst_index++;
					index++;
				}
			}
			
		}
	}
}
