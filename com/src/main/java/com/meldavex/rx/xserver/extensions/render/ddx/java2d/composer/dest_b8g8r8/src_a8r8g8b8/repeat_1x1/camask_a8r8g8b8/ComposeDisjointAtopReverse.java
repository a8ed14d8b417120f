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
 * Composes one repeated source pixel through a per-channel mask into the destination. Destination
 * pixels hold red in the low byte and blue in bits 16-23, while source and mask hold red in bits
 * 16-23.
 */
public class ComposeDisjointAtopReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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
		// Only the first source pixel is read, and it is applied at every destination pixel.
		final int sv = srcRawStorage[0];
				
		// The mask must be backed by a DataBufferInt or this cast throws. getData() returns a
		// copy, taken once per call.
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
				// Mask pixel (0,0) lines up with destination (dstX, dstY). Every clip box must
				// fall inside that offset mask, or the index leaves the array.
				int maskix = (y-dstY) * (maskStride) + (dx1-dstX);
				for (int x = dx1; x < dx2; ++x) {//pixel by pixel along the row
					final int dv = dstRawStorage[dstix];

					final int mv = maskRawStorage[(maskix)];

					int faDivR = ((mv >>> 16) & 0xFF);
					int faDivG = ((mv >>> 8) & 0xFF);
					int faDivB = (mv & 0xFF);

					// fa is 255 where the mask channel is 0: MAX_VALUE is clamped to 255 just
					// below. For any other mask value fa is 0, since 0/n is 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0/faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0/faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0/faDivB);					

					if (faR > 255) {
						faR = 255;
					}

					if (faG > 255) {
						faG = 255;
					}

					if (faB > 255) {
						faB = 255;
					}

					int fbDiv = 0xFF;

					// 255*(255-sa*m/255)/255 is exactly 255-sa*m/255, and the flip below turns it
					// back into sa*m/255. For example, an opaque source and m=0x40 give 0xBF, then
					// 0x40 again.
					int fbR = fbDiv * (0xFF - (sv >>> 24) * ((mv >>> 16) & 0xFF)/0xFF)/0xFF;
					int fbG = fbDiv * (0xFF - (sv >>> 24) * ((mv >>> 8) & 0xFF)/0xFF)/0xFF;
					int fbB = fbDiv * (0xFF - (sv >>> 24) * (mv & 0xFF)/0xFF)/0xFF;				

					fbR = (fbR > 255) ? 0 : (255 - fbR);
					fbG = (fbG > 255) ? 0 : (255 - fbG);
					fbB = (fbB > 255) ? 0 : (255 - fbB);

					
					// Adding 0x7F rounds to nearest. The source is first scaled by its mask channel,
					// so where fa is 255 (mask 0) it adds nothing; the clamp only guards the range.
					int dr = ((((sv >>> 16) & 0xFF) * faDivR + 0x7F) / 0xFF * faR + ((dv) & 0xFF) * fbR + 0x7F) / 0xFF;
					if (dr > 255) {
						dr = 255;
					}					
					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 0x7F) / 0xFF * faG + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
					if (dg > 255) {
						dg = 255;
					}
					
					int db = ((((sv) & 0xFF) * faDivB + 0x7F) / 0xFF * faB + ((dv >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;
					if (db > 255) {
						db = 255;
					}
										
					// The top byte is always written as zero, and red goes back to the low byte.
					dstRawStorage[dstix] = (db << 16) | (dg << 8 ) | (dr);	
					

					dstix++;
					maskix++;
				}
			}
		}

	}
}
