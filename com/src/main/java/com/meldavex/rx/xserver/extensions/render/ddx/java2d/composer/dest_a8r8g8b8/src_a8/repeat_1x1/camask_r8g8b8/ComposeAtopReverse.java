/*
 * Walks every box of the destination clip, or the whole drawable when the clip is null. Each
 * A8R8G8B8 pixel is rewritten from its old value, the single source alpha and the mask pixel at
 * the same offset from dstX, dstY. The source weight is 255 minus the destination alpha. The
 * destination weight is the source alpha, scaled per colour by the mask channel, with bits 16 to
 * 23 used for red.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composes one repeated A8 source pixel onto an A8R8G8B8 destination in place; each colour channel
 * is scaled by the source alpha times the matching mask channel.
 */
public class ComposeAtopReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, 
			final int srcX, final int srcY, final int dstX, final int dstY) {
		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		
		// One byte serves as the source alpha for all pixels; sv&0xFF reads it as unsigned 0 to
		// 255.
		final byte sv = srcRawStorage[0]; 

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
						
			for (int y=y1; y<y2; y++) {
				int dstix = (y*dstStride) + x1; 
				// With dstX 4, dstY 2 and mask width 16, surface pixel (6, 3) reads mask index
				// 1*16+2 = 18.
				int maskix = ((y-dstY)*maskStride) + (x1-dstX); 
				
				for (int x=x1; x<x2; x++) {				
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// The source term uses the uncovered part of the destination, and the
					// destination term keeps the source alpha.
					int fa = 255 - (dv>>>24);
					int fbA = (sv&0xFF);
					int fbR = ((sv&0xFF) * ((mv>>>16) & 0xFF) + 127) / 255;
					int fbG = ((sv&0xFF) * ((mv>>>8) & 0xFF) + 127) / 255;
					int fbB = ((sv&0xFF) * (mv & 0xFF) + 127) / 255;
									
					// Source 128 over alpha 255 gives (0+32640+127)/255 = 128, so an opaque
					// destination takes on the source alpha.
					int da = (((sv&0xFF) * fa) + (((dv>>>24)) * fbA) + 127) / 255;
					
					if (da > 255) {
						da = 255;
					}
					
					// The source has no colour, so each colour channel is only the destination
					// value scaled by the source alpha times the mask.
					int dr = ((((dv>>>16) & 0xFF) * fbR) + 127) / 255;
					int dg = ((((dv>>>8) & 0xFF) * fbG) + 127) / 255;
					int db = (((dv & 0xFF) * fbB) + 127) / 255;
					
					// Each part is already 0 to 255, so the shifts place alpha, red, green and
					// blue in separate bytes.
					dv = (da << 24) | (dr << 16) | (dg << 8) | db;
								
					dstRawStorage[dstix] = dv;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
