/*
 * Darkens each destination pixel inside the clip by a per-channel mask. Each 8-bit channel is
 * scaled by 255 minus the matching mask byte (bits 16 to 23 for red, 8 to 15 for green, 0 to 7 for
 * blue), rounded, and written back with the top byte zero. Source pixels are never read; the
 * source picture's size and surface translation only bound the area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture,Picture dstPicture,Region dstClipOnSurface,int x_src,int y_src, int x_dst,int y_dst) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dstData = (int[])dstBuffer.getRawStorage();
		int dst_stride = dstBuffer.getStorageStride();
		
		// getData returns a copy of the raster, so this array is built anew on each call, and the
		// cast needs an int-backed image.
		int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int mask_stride = maskImage.getWidth();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		//-------------------------
		//Ko checke za src izrez negativen (v desno ali navzdol) sprememo translacijo zaslona in zacetek prepisovanja
		//ne spremenimo pa dolzine prepisovanja, zato ostane tudi desna in spodnja meja prepisovanja ista kot brez ajustiranja.
		//To tudi preveri velikost izrezane slike, saj bos to ne glede ali je negativen ali pozitiven izrez
		
		if (x_src < 0) {
			// Example: x_src -3 and x_dst 10 become x_src 0 and x_dst 13, so the three source
			// columns left of the origin are skipped together with their destination columns.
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
						
			// Here dx maps source x onto destination x. For example, source width 50, translation
			// 0, x_src 5 and x_dst 20 limit x to 20..65, and a box emptied here runs no
			// iterations.
			if (x1 < x_src + dx) x1 = x_src + dx;
			if (y1 < y_src + dy) y1 = y_src + dy;
			if (x2 > right_boundary + dx) x2 = right_boundary + dx;
			if (y2 > bottom_boundary + dy) y2 = bottom_boundary + dy;
			
			for (int i=y1; i<y2; i++) {
				int dst_index = (i*dst_stride)	+ x1;
				int index = ((i - y_dst)*mask_stride) + (x1 - x_dst);
 				
				for (int j=x1; j<x2; j++) {
				
					int dst_pixel = dstData[dst_index];
					int mask_pixel = maskData[index];
														
					int ba = 0xff - ((mask_pixel>>16) & 0xff);
					int bg = 0xff - ((mask_pixel>>8) & 0xff);
					int bb = 0xff - (mask_pixel & 0xff);

					// Adding 0x7f rounds the division by 255. For example, dst red 200 with mask
					// byte 155 gives ba 100 and (20000 + 127) / 255 = 78.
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
