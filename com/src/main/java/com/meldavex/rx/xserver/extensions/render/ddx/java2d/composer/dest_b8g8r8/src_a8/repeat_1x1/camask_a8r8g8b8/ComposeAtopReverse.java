package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * DST_B8G8R8 - IN - SRC_A8 - (Component Mask) - REPEAT_1_1 - PictOpAtopReverse .
 */
public class ComposeAtopReverse implements IComposer {

	/**
	 * This is the component-alpha mask, which must be int-backed for the DataBufferInt cast in
	 * compose.
	 */
	private final BufferedImage maskImage;

	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The image width serves as the row stride for the mask.
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
	
		if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();

			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++){
				int dstix = (y * dstStride) + dx1;
				// The mask is aligned to dstX, dstY, so surface pixel (x, y) reads mask pixel (x -
				// dstX, y - dstY).
				int maskix = ((y-dstY) * maskStride) + ((dx1-dstX));
				for (int x = dx1; x < dx2; x++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// Porter/Duff AtopReverse operation 
					// Fa = 1 - Da
					// Fb = Sa
					
					int fbR = ((sa * ((mv >>>16) & 0xff) + 127) / 255);
					// Here the factor is the mask channel times the source alpha. Mask red scales
					// destination red in the low byte, and mask blue scales blue in bits 16-23.
					int fbG = ((sa * ((mv >>>8) & 0xff) + 127) / 255);
					int fbB = ((sa * ((mv >>> 0) & 0xff) + 127) / 255);
					
					int dr = (((dv     )&0xff)*fbR+0x7f)/0xff;
					// For example, mask green 0x80 under an opaque source with destination green
					// 200 gives (200*128+127)/255 = 100.
					int dg = (((dv >>> 8)&0xff)*fbG+0x7f)/0xff;
					int db = (((dv >>>16)&0xff)*fbB+0x7f)/0xff;
					dstRawStorage[dstix] = db << 16 | 
							               dg <<  8 | 
							               dr;
					
					dstix++;
					maskix++;
				}
			}			
		}	
	}
}
