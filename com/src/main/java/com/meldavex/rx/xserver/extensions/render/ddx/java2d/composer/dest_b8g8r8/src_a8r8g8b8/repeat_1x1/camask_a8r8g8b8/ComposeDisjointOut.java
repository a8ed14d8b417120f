/*
 * Composites one source pixel through a per-channel mask into a 24-bit destination, over each clip
 * box row by row, with the destination and mask indices advancing together. Pixel 0 of the source
 * buffer is read once, and mask pixel (0,0) lines up with destination (dstX, dstY). For each
 * channel, a factor fa comes from the mask channel and weights the source already scaled by that
 * mask channel. The packed result overwrites the destination without reading it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer {
	/**
	 * The red, green and blue bytes of each mask pixel are read as separate coverage for the
	 * matching destination channel.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,	Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
				
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride =surfaceBuffer.getStorageStride(); //Stride = width + offset in pixels
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only the first pixel of the source storage is read, so the same source color applies
		// everywhere.
		final int sv = srcRawStorage[0];
				
		// BufferedImage.getData returns a copy, so each call reads a snapshot of the mask, and the
		// cast needs an int-packed mask.
		final int[] maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = this.maskImage.getWidth();
		
		if (dstClipOnSurface == null) {//as there is no clip, we are applying the operation on drawable extents
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface) {//for dst clips in surface coordinate
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; ++y) {//row wise
				int dstix = y * dstStride + dx1;
				// The mask index subtracts the destination origin. For example, dstX=10, dstY=5,
				// mask width 40 and a box corner at (12,7) give index 2*40+2 = 82.
				int maskix = (y-dstY) * (maskStride) + (dx1-dstX);
				for (int x = dx1; x < dx2; ++x) {//pixel by pixel along the row

					final int mv = maskRawStorage[(maskix)];

					int faDivR = ((mv >>> 16) & 0xFF);
					int faDivG = ((mv >>> 8) & 0xFF);
					int faDivB = (mv & 0xFF);

					// A zero mask channel gives MAX_VALUE and any other value gives 0, since 0
					// divided by a positive number is 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0/faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0/faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0/faDivB);					

					// The clamp turns MAX_VALUE into 255, so fa is 255 where the mask channel is 0
					// and 0 elsewhere.
					if (faR > 255) {
						faR = 255;
					}

					if (faG > 255) {
						faG = 255;
					}

					if (faB > 255) {
						faB = 255;
					}
					
					// The source is first scaled by its mask channel, and fa is 255 only where that
					// channel is 0, so the result is 0. For example, s=128, m=0 gives 0.
					int dr = ((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF * faR + 0x7F) / 0xFF;										
					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF * faG + 0x7F) / 0xFF;
					int db = ((((sv) & 0xFF) * faDivB + 0x7F) / 0xFF * faB + 0x7F) / 0xFF;
										
					// Blue goes into bits 16-23 and red into the low byte, the reverse of the
					// source layout, and the top byte stays 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8 ) | (dr);	
					
					dstix++;
					maskix++;
				}
			}
		}

	}	
}
