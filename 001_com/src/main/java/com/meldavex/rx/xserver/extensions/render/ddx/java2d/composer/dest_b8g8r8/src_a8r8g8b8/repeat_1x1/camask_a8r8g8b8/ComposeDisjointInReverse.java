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

/**
 * Scales the destination by the mask alone, and no source pixel is read.
 */
public class ComposeDisjointInReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,	Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride =surfaceBuffer.getStorageStride(); //Stride = width + offset in pixels
						
		// The mask must be int-packed, and its width doubles as the stride, so rows are taken to
		// have no padding.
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
				// The mask is offset by (dstX, dstY), so clip boxes must stay inside it.
				int maskix = (y-dstY) * (maskStride) + (dx1-dstX);
				for (int x = dx1; x < dx2; ++x) {//pixel by pixel along the row
					final int dv = dstRawStorage[dstix];

					final int mv = maskRawStorage[(maskix)];

					int fbDiv = 0xFF;

					// This gives 255-m, which the flip below turns back into m. For example,
					// m=0x40 gives 0xBF, then 0x40.
					int fbR = fbDiv * (0xFF - ((mv >>> 16) & 0xFF))/0xFF;
					int fbG = fbDiv * (0xFF - ((mv >>> 8) & 0xFF))/0xFF;
					int fbB = fbDiv * (0xFF - (mv & 0xFF))/0xFF;				

					fbR = (fbR > 255) ? 0 : (255 - fbR);
					fbG = (fbG > 255) ? 0 : (255 - fbG);
					fbB = (fbB > 255) ? 0 : (255 - fbB);

					
					// This is the rounded value of d*m/255, and it never exceeds d. For example,
					// d=200, m=128 gives (25600+127)/255 = 100.
					int dr = (((dv) & 0xFF) * fbR + 0x7F) / 0xFF;										
					int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
					int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;
										
					// Red is stored in the low byte and blue in bits 16-23, matching how dv was
					// read.
					dstRawStorage[dstix] = (db << 16) | (dg << 8 ) | (dr);	
					
					dstix++;
					maskix++;
				}
			}
		}

	}

}
