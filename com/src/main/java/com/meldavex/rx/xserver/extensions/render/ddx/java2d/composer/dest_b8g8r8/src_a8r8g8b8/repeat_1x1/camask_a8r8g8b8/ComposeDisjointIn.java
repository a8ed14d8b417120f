/*
 * Composites one source pixel through a per-channel mask into a 24-bit destination, over each clip
 * box row by row, with the destination and mask indices advancing together. The constructor keeps
 * the mask, and compose reads pixel 0 of the source buffer once. Each destination channel becomes
 * the matching source channel scaled by its mask channel where that mask channel is nonzero, and 0
 * where it is zero. The old destination value is never read.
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

public class ComposeDisjointIn implements IComposer {
	/**
	 * Mask pixel (0,0) lines up with destination (dstX, dstY), and its red, green and blue bytes
	 * act as separate coverage for each channel.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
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
		// Only the first pixel of the source storage is read, so every destination pixel gets the
		// same source color.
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
				// The mask index subtracts the destination origin. For example, dstX=10, dstY=5
				// and a box corner at (12,7) give mask row 2, column 2.
				int maskix = (y-dstY) * (maskStride) + (dx1-dstX);
				for (int x = dx1; x < dx2; ++x) {//pixel by pixel along the row

					final int mv = maskRawStorage[(maskix)];

					int faDivR = ((mv >>> 16) & 0xFF);
					int faDivG = ((mv >>> 8) & 0xFF);
					int faDivB = (mv & 0xFF);

					// A zero mask channel yields MAX_VALUE, and any other value yields 0, because
					// 0 divided by a positive number is 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0/faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0/faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0/faDivB);					

					// The flip maps MAX_VALUE to 0 and 0 to 255, so fa is 255 exactly where the
					// mask channel is nonzero.
					faR = (faR > 255) ? 0 : (255 - faR);
					faG = (faG > 255) ? 0 : (255 - faG);
					faB = (faB > 255) ? 0 : (255 - faB);
					
					// Since fa is only 0 or 255, the result is 0 or exactly the source channel
					// scaled by its mask channel, (s*m+0x7F)/0xFF; the outer rounding keeps it.
					int dr = ((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF * faR + 0x7F) / 0xFF;										
					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF * faG + 0x7F) / 0xFF;
					int db = ((((sv) & 0xFF) * faDivB + 0x7F) / 0xFF * faB + 0x7F) / 0xFF;
										
					// Blue is packed into bits 16-23 and red into the low byte, the reverse of the
					// source order, and the top byte is left 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8 ) | (dr);	
					
					dstix++;
					maskix++;
				}
			}
		}

	}

}
