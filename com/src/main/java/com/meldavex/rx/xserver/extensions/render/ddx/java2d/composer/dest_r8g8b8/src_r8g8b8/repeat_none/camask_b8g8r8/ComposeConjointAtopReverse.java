/*
 * Blends source into destination per channel within the clip. Each result channel is (src * fa +
 * dst * m + 127) / 255, clamped to 255, where m is that channel's mask byte (low byte for red,
 * bits 8 to 15 for green, 16 to 23 for blue) and fa is derived from m. The top byte of each
 * written pixel is zero. Negative source offsets are first moved onto the destination position.
 * Each clip box is then narrowed to the translated source rectangle and walked row by row, with
 * source, destination and mask indices advancing in step.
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

public class ComposeConjointAtopReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture,Picture dstPicture,Region dstClipOnSurface,int x_src,int y_src, int x_dst,int y_dst) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dstData = (int[])dstBuffer.getRawStorage();		
		int dst_stride = dstBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
		int[] srcData = (int[])srcBuffer.getRawStorage();
		int src_stride = srcBuffer.getStorageStride();
		
		int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int mask_stride = maskImage.getWidth();
		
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
						
			// These clamps bound the area by the source rectangle shifted by dx and dy. For
			// example, source width 40 at translation 0 with x_src 2 and x_dst 12 allows x from 12
			// to 50.
			if (x1 < x_src + dx) x1 = x_src + dx;
			if (y1 < y_src + dy) y1 = y_src + dy;
			if (x2 > right_boundary + dx) x2 = right_boundary + dx;
			if (y2 > bottom_boundary + dy) y2 = bottom_boundary + dy;
			
			for (int i=y1; i<y2; i++) {				
				// The source index is the destination position shifted back by dx and dy into the
				// source buffer.
				int src_index = ((i - dy)*src_stride)	+ x1 - dx;
				int dst_index = (i*dst_stride)	+ x1;
				int index = ((i - y_dst)*mask_stride) + (x1 - x_dst);
 				
				for (int j=x1; j<x2; j++) {
					int src_pixel = srcData[src_index];
					int dst_pixel = dstData[dst_index];
					int mask_pixel = maskData[index];
														
					//mask_pixel is already xxrrggbb, just byte switched
					
					// source factor: 255 - 255*255 / mask, or 0 when that quotient exceeds 255
					int fa_r = (mask_pixel & 0xff);
					// A zero mask byte takes a sentinel above 255 instead of being divided by, so
					// the check below sends it to 0.
					if (fa_r != 0) fa_r = (0xff * 0xff) / fa_r;
					else fa_r = 0x7fffffff;					
					
					int fa_g = ((mask_pixel>>8) & 0xff);
					if (fa_g != 0) fa_g = (0xff * 0xff) / fa_g;
					else fa_g = 0x7fffffff;
										
					int fa_b = ((mask_pixel>>16) & 0xff);					
					if (fa_b != 0) fa_b = (0xff * 0xff) / fa_b;
					else fa_b = 0x7fffffff;					

					// Since m is at most 255, the quotient is at least 255. For example, m 255
					// gives 255 and fa 0, m 128 gives 508 and fa 0, and a zero m takes the
					// sentinel and also gives 0.
					if (fa_r > 0xff) fa_r=0;
					else fa_r = 0xff - fa_r;
					
					if (fa_g > 0xff) fa_g=0;
					else fa_g = 0xff - fa_g;
					
					if (fa_b > 0xff) fa_b=0;
					else fa_b = 0xff - fa_b;					
					
					// m * 255 / 255 equals m, so for a byte input this clamp does not fire.
					int ba = (mask_pixel & 0xff) * 0xff / 0xff;
					if (ba > 0xff) ba = 0xff;
					
					int bg = ((mask_pixel>>8) & 0xff) * 0xff / 0xff;
					if (bg > 0xff) bg = 0xff;
					
					int bb = ((mask_pixel>>16) & 0xff) * 0xff / 0xff;
					if (bb > 0xff) bb = 0xff;

					// Example: dst red 200, m 100 and fa 0 give (0 + 20000 + 127) / 255 = 78.
					int dst_r = ((((src_pixel >> 16) & 0xff) * fa_r) + (((dst_pixel >> 16) & 0xff) * ba) + 0x7f) / 0xff;
					if (dst_r > 0xff) dst_r = 0xff;
					int dst_g=((((src_pixel >> 8) & 0xff) * fa_g) + (((dst_pixel >> 8) & 0xff) * bg) + 0x7f) / 0xff;
					if (dst_g > 0xff) dst_g = 0xff;
					int dst_b=(((src_pixel & 0xff) * fa_b) + ((dst_pixel & 0xff) * bb) + 0x7f) / 0xff;
					if (dst_b > 0xff) dst_b = 0xff;			

					dstData[dst_index] = (dst_r << 16) | (dst_g << 8) | (dst_b << 0);					
					
					src_index++;
					dst_index++;
					index++;
				}
			}
			
		}
	}
}
