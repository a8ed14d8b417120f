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
 * The source channel scaled by the mask is added over the destination scaled by the inverted
 * source alpha times the mask.
 */
public class ComposeDisjointOver implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage) {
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
		// Only the first source pixel is read and applied at every destination pixel.
		final int sv = srcRawStorage[0];
				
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

					// This is exactly 255-sa*m/255. For example, an opaque source and m=0x40 give 191.
					int fbR = fbDiv * (0xFF - (sv >>> 24) * ((mv >>> 16) & 0xFF)/0xFF)/0xFF;
					int fbG = fbDiv * (0xFF - (sv >>> 24) * ((mv >>> 8) & 0xFF)/0xFF)/0xFF;
					int fbB = fbDiv * (0xFF - (sv >>> 24) * (mv & 0xFF)/0xFF)/0xFF;				

					if (fbR > 255) {
						fbR = 255;
					}

					if (fbG > 255) {
						fbG = 255;
					}

					if (fbB > 255) {
						fbB = 255;
					}

					
					// This is the rounded value of (s*m + d*fb)/255, which passes 255 only where a
					// source channel exceeds the source alpha. For example, an opaque s=128, d=200,
					// m=0x40 and fb=191 give (8192+38200+127)/255 = 182.
					int dr = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv) & 0xFF) * fbR + 0x7F) / 0xFF;
					if (dr > 255) {
						dr = 255;
					}					
					int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF)+ ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
					if (dg > 255) {
						dg = 255;
					}
					
					int db = ((mv & 0xFF) * (sv & 0xFF) + ((dv >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;					
					if (db > 255) {
						db = 255;
					}
					
					// dv was read before this write, so updating the same slot in place is fine.
					// The top byte is written as zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8 ) | (dr);	
					

					dstix++;
					maskix++;
				}
			}
		}

	}
}
