/*
 * Rewrites each destination pixel of an int-per-pixel surface inside every clip box, limited to
 * the composite rectangle. The mask image is indexed from the point (x2, y2). The source picture
 * is read only for its translation and size, which bound the right and bottom edges. Each
 * destination pixel is split into red, green and blue bytes and repacked, so its top byte comes
 * back zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

	/**
	 * Packed-int mask with one element per pixel; its width is the row stride when indexing it.
	 */
	private final BufferedImage maskImage;
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region clip, int x1, int y1, int x2, int y2) {
		// Get the destination image buffer
		IDDXDrawable destDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer destBuffer = destDrawable.getBuffer();
		int destData[] = (int[])destBuffer.getRawStorage();
		int destStride = destBuffer.getStorageStride();
		
		// Alpha masking.
		int[] srcData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int srcStride = maskImage.getWidth();

		// With no clip, the whole destination drawable extent is processed as one region.
		if (clip == null) {
			clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative origin shifts x2 by the same amount, so x1=-3, x2=10 becomes x1=0, x2=13.
		if ( x1 < 0 ) {
			x2 -= x1;
			x1 = 0;
		}
		if ( y1 < 0 ) {
			y2 -= y1;
			y1 = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int dst_x2 = translation.x + srcPicture.getDrawable().getWidth();
		int dst_y2 = translation.y + srcPicture.getDrawable().getHeight();
		int xs = x2 - x1;
		int ys = y2 - y1;
		
		for (Box clipBox : clip) {
			int xtop = clipBox.getX1();
			int ytop = clipBox.getY1();
			int xbot = clipBox.getX2();
			int ybot = clipBox.getY2();
			
			// Clamp each box to start at (x2, y2) and end at the source extent shifted by xs, ys;
			// an emptied box skips the loops.
			if ( xtop < (x1 + xs) )
				xtop = (x1 + xs);
			if ( ytop < (y1 + ys) )
				ytop = (y1 + ys);
			if ( xbot > (dst_x2 + xs) )
				xbot = (dst_x2 + xs);
			if ( ybot > (dst_y2 + ys) )
				ybot = (dst_y2 + ys);
			
			for (int y = ytop; y < ybot; y++) {
				int destPos = y * destStride + xtop;
				// (x2, y2) maps to mask element 0, so this row starts at mask row y - y2, column
				// xtop - x2.
				int srcPos = (y-y2) * srcStride + (xtop-x2);
				for (int x = xtop; x < xbot; x++) {
	
					// Use 32-bit values to process.
					int dv = destData[destPos];
					int sv = srcData[srcPos];
					
					// Per-channel saturation factors from the mask.
					int sa = ((sv >>> 16) & 0xFF);
					int sa_divr = sa;
					sa = sa_divr == 0 ? Integer.MAX_VALUE : ((0) / sa_divr);
					if (sa > 255)
						sa = 255;
	
					int da = ((sv >>> 8) & 0xFF);
					int da_divg = da;
					da = da_divg == 0 ? Integer.MAX_VALUE : ((0) / da_divg);
					if (da > 255)
						da = 255;
					
					int sr = (sv & 0xFF);
					int sr_divb = sr;
					sr = sr_divb == 0 ? Integer.MAX_VALUE : ((0) / sr_divb);
					if (sr > 255)
						sr = 255;
					
					
					// Destination value.
					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db = dv & 0xFF;


					// Recombine
					dv = (dr << 16) | (dg << 8) | db;
					destData[destPos] = dv;
					// Both indices advance together, keeping destination and mask columns aligned
					// along the row.
					destPos++;
					srcPos++;
				}
			}
		}
	}
}
