/*
 * Blends one constant b8g8r8 colour into an r8g8b8 destination in place through a per-channel
 * mask. compose takes the colour from element 0 of the source storage. For each pixel of every
 * clip box, it derives a source weight Fa and a destination weight Fb from the mask pixel at the
 * same offset from (dstX, dstY), then sums the two weighted terms with rounding. For every mask
 * byte m, Fa reduces to m and Fb to 255 - m, so the output matches that of ComposeAtop.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {

	/**
	 * Mask read as packed ints, with the image width as its row length; its low byte pairs with
	 * red.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int sv = srcRawStorage[0];
		
		//
		// Mask
		//
		int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = this.maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// With no clip, the whole drawable extent is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The boxes must lie inside the mask placed at (dstX, dstY), since this index is
				// not bounds checked.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// precompute Fa from the mask channels
					int faDivR = (mv & 0xFF);
					int faDivG = (mv >>> 8 & 0xFF);
					int faDivB = (mv >>> 16 & 0xFF);
					
					// A zero mask byte takes Integer.MAX_VALUE instead of dividing by zero. For m
					// from 1 to 255, 65025/m is at least 255, so the clamps below set every Fa to
					// 255; for example, m=100 gives 650, which becomes 255.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025/(faDivR);
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025/(faDivG);
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025/(faDivB);
					if (faR > 255) {
						faR = 255;						
					} 
					if (faG > 255) {
						faG = 255;						
					} 
					if (faB > 255) {
						faB = 255;						
					} 
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
					
					// Precompute Fb = 1 - mask
					int fbDiv = 255;
					// 255*m/255 is exactly m, so the greater-than-255 tests below never fire and
					// each Fb becomes 255 - m.
					int fbR = 0xFF * (mv & 0xFF)/0xFF;
					int fbG = (0xFF * (mv >>> 8 & 0xFF))/0xFF;
					int fbB = (0xFF * (mv >>> 16 & 0xFF))/0xFF;
					
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;
					
					// D = S * Fa + D * Fb
					int dr = (((sv & 0xFF) * faR) + ((dv >>> 16 & 0xFF) * fbR) + 127)
							/ 0xFF;
					
					// With Fa weighted by the mask, Fa and Fb add up to 255, so the clamp only
					// guards the sum.
					if (dr > 255) {
						dr = 255;
					}
					
					int dg = (((sv >>> 8 & 0xFF) * faG) + ((dv >>> 8 & 0xFF) * fbG) + 127)
							/ 0xFF;
					
					if (dg > 255) {
						dg = 255;
					}
					
					int db = (((sv >>> 16 & 0xFF) * faB) + ((dv & 0xFF) * fbB) + 127)
							/ 0xFF;

					if (db > 255) {
						db = 255;
					}
					
					// The written pixel has a zero top byte.
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}

	}

}
