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
 * Scales the destination by the source alpha times the mask. Only the alpha of the 1x1 source
 * pixel is read.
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
		
		// The 1x1 source pixel supplies the alpha that scales each mask channel.
		final int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
		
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

					// This gives 255-sa*m/255, which the flip below turns back into sa*m/255. For
					// example, an opaque source and m=0x40 give 0xBF, then 0x40.
					int fbR = fbDiv * (0xFF - sa * ((mv >>> 16) & 0xFF)/0xFF)/0xFF;
					int fbG = fbDiv * (0xFF - sa * ((mv >>> 8) & 0xFF)/0xFF)/0xFF;
					int fbB = fbDiv * (0xFF - sa * (mv & 0xFF)/0xFF)/0xFF;				

					fbR = (fbR > 255) ? 0 : (255 - fbR);
					fbG = (fbG > 255) ? 0 : (255 - fbG);
					fbB = (fbB > 255) ? 0 : (255 - fbB);

					
					// This is the rounded value of d*fb/255, and it never exceeds d. For example,
					// d=200, fb=128 gives (25600+127)/255 = 100.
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
