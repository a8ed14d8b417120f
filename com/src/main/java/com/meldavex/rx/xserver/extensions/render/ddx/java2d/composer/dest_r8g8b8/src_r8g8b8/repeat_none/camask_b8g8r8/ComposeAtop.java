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

/**
 * Per-channel composite: result = (src * mask + dst * (255 - mask)) / 255, with the mask in b8g8r8
 * order, clamped to 255 per channel.
 */
public class ComposeAtop implements IComposer {
	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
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
						
			// After the negative-offset shift, x_src + dx equals x_dst. So each box starts no
			// earlier than the destination origin and ends at the source width plus its surface
			// translation, moved into destination space.
			if (x1 < x_src + dx) x1 = x_src + dx;
			if (y1 < y_src + dy) y1 = y_src + dy;
			if (x2 > right_boundary + dx) x2 = right_boundary + dx;
			if (y2 > bottom_boundary + dy) y2 = bottom_boundary + dy;
			
			for (int i=y1; i<y2; i++) {				
				// Each destination pixel reads the source pixel dx, dy away. The mask origin is
				// fixed at (x_dst, y_dst), and x1 >= x_dst keeps the mask column non-negative.
				int src_index = ((i - dy)*src_stride)	+ x1 - dx;
				int dst_index = (i*dst_stride)	+ x1;
				int index = ((i - y_dst)*mask_stride) + (x1 - x_dst);
 				
				for (int j=x1; j<x2; j++) {
					int src_pixel = srcData[src_index];
					int dst_pixel = dstData[dst_index];
					int mask_pixel = maskData[index];
														
					//mask_pixel is already xxrrggbb, just byte switched
					//we need to iverse it, so (dst * (1 - alpha)) resolves to (dst * (255 - r,g,b))					
					int ba = 0xff - (mask_pixel & 0xff);
					// In b8g8r8 order the low byte is red, so mask & 0xff weights the red channel.
					int bg = 0xff - ((mask_pixel>>8) & 0xff);
					int bb = 0xff - ((mask_pixel>>16) & 0xff);

					// src*mask plus dst*ba stays within 255 after division, so the clamp only
					// guards. For example, src 200, dst 100, ba 100 (mask 155) gives (31000 +
					// 10000 + 127) / 255 = 161.
					int dst_r = (((mask_pixel & 0xff) * ((src_pixel >> 16) & 0xff)) + (((dst_pixel >> 16) & 0xff) * ba) + 0x7f) / 0xff;
					if (dst_r > 0xff) dst_r = 0xff;
					int dst_g=((((mask_pixel>>8) & 0xff) * ((src_pixel >> 8) & 0xff)) + (((dst_pixel >> 8) & 0xff) * bg) + 0x7f) / 0xff;
					if (dst_g > 0xff) dst_g = 0xff;
					int dst_b=((((mask_pixel>>16) & 0xff) * (src_pixel & 0xff)) + ((dst_pixel & 0xff) * bb) + 0x7f) / 0xff;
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
