/*
 * Composes one repeated source alpha onto an A8R8G8B8 destination in place, through a per-channel
 * mask whose bits 16 to 23 feed red and whose low byte feeds blue. Each pixel of each clip box is
 * read along with its mask pixel. The atop weights are applied to it, and the packed result is
 * stored back. When the clip is null, the drawable's extents are used instead.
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

public class ComposeAtop implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeAtop(final BufferedImage maskImage) {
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
		
		// The repeated 1x1 source gives one alpha byte for every pixel; masking with 0xFF makes it
		// 0 to 255.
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
				// dstStride counts ints, so one array slot is one pixel and dstix steps by one
				// along the row; maskix walks the matching mask row, shifted so the mask origin
				// lies at dstX, dstY.
				int dstix = (y*dstStride) + x1; 
				int maskix = ((y-dstY)*maskStride) + (x1-dstX); 
				
				for (int x=x1; x<x2; x++) {				
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Atop weighs the source by the destination alpha and the destination by 255
					// minus the source alpha, per colour channel times the mask.
					int fa = (dv>>>24);
					int fbA = 255 - (sv&0xFF);
					int fbR = 255 - ((sv&0xFF) * ((mv>>>16) & 0xFF) + 127) / 255;
					int fbG = 255 - ((sv&0xFF) * ((mv>>>8) & 0xFF) + 127) / 255;
					int fbB = 255 - ((sv&0xFF) * (mv & 0xFF) + 127) / 255;
					
					// With fbA 255 minus the source alpha the result alpha is the destination
					// alpha, rounded: sv 255 and alpha 128 give (32640+0+127)/255 = 128.
					int da = (((sv&0xFF) * fa) + (((dv>>>24)) * fbA) + 127) / 255;
					
					if (da > 255) {
						da = 255;
					}
					
					// Only the destination term remains for colour. Red 200 with source 128 and
					// mask red 255 gives fbR 255-128 = 127, so red becomes (25400+127)/255 = 100.
					int dr = ((((dv>>>16) & 0xFF) * fbR) + 127) / 255;
					int dg = ((((dv>>>8) & 0xFF) * fbG) + 127) / 255;
					int db = (((dv & 0xFF) * fbB) + 127) / 255;
					
					dv = (da << 24) | (dr << 16) | (dg << 8) | db;
								
					dstRawStorage[dstix] = dv;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
