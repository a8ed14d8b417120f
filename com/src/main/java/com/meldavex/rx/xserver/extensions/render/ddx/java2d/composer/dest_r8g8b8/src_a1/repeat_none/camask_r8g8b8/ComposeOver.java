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

/**
 * Multiplies each destination colour channel by 255 minus the source bit times the matching mask
 * channel. The cast requires a DataBufferInt-backed maskImage and an int[] destination store.
 */
public class ComposeOver implements IComposer {

	private final BufferedImage maskImage;
	public ComposeOver(BufferedImage maskImage) {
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
		// Mask rows are assumed to be one image width apart, with no padding.
		int srcStride = maskImage.getWidth();

		// A null clip means the full destination drawable extents.
		if (clip == null) {
			clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// x2 moves by the same amount as x1, so xs is kept: x1=-2, x2=4 becomes 0 and 6, and xs
		// stays 6.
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
		
		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer bitBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] bitData = (int[]) bitBuffer.getRawStorage();
		final int bitStride = bitBuffer.getStorageStride() << 5;
		for (Box clipBox : clip) {
			int xtop = clipBox.getX1();
			int ytop = clipBox.getY1();
			int xbot = clipBox.getX2();
			int ybot = clipBox.getY2();
			
			// The lower bound x1+xs is x2 after the shift, so (xtop-x2) and (y-y2) stay
			// non-negative.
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
				// The mask origin sits at (x2, y2) in destination coordinates.
				int srcPos = (y-y2) * srcStride + (xtop-x2);
				for (int x = xtop; x < xbot; x++) {
	
					// Use 32-bit values to process.
					int dv = destData[destPos];
					// Source bit; it times the mask is each channel's source alpha.
					int bitPos = (y - ys) * bitStride + (x - xs);
					int sv = ((bitData[bitPos >> 5] >>> (31 - (bitPos & 31))) & 1) * srcData[srcPos];
					
					// Inverted per-channel mask factors (red, green, blue).
					int sa = 255 - ((sv >>> 16) & 0xFF);

					int da = 255 - ((sv >>> 8) & 0xFF);
					
					int sr = 255 - (sv & 0xFF);
					
					
					// Destination value.
					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db = dv & 0xFF;


					// Apply the channel alpha.
					sa *= dr;
					// The +127 makes the /255 round to nearest. The largest product, 255*255+127,
					// still fits easily in an int.
					sa = (sa + 127)/255;
					dr = sa;
		
					da *= dg;
					da = (da + 127)/255;
					dg = da;

					sr *= db;
					sr = (sr + 127)/255;
					db = sr;

					// Recombine and write out.
					dv = (dr << 16) | (dg << 8) | db;
					// The top byte of every written pixel is always zero.
					destData[destPos] = dv;
					destPos++;
					srcPos++;
				}
			}
		}
	}
}
