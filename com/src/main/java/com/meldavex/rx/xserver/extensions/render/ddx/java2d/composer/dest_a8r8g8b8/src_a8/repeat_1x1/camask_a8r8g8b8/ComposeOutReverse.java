package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Applies OutReverse with a component-alpha mask: each destination channel is scaled by the
 * inverse of the source alpha times its matching mask channel. Only the source alpha is read.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// Only the single source alpha byte is read.
		byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
		
		// The mask must be backed by a DataBufferInt with one packed ARGB int per pixel, so mask
		// rows are width ints apart.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the whole destination drawable is composed.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride+dx1;
				// The mask's origin sits at (dstX, dstY) on the destination.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix]; // aRGB
					int mv = maskRawStorage[maskix]; // aRGB
					int fbA = 255 - ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
					int fbR = 255 - ((sv & 0xFF) * ((mv >>> 16)&0xff) + 127) / 255;
					int fbG = 255 - ((sv & 0xFF) * ((mv >>> 8)&0xff) + 127) / 255;
					int fbB = 255 - ((sv & 0xFF) * ((mv)&0xff) + 127) / 255;
					
					// The rounded product over 255 stays within 0..255, so no clamp is needed. For
					// example, dest 200 under source 255 and mask 128: (200*127+127)/255 = 100.
					int da = (((dv >>> 24) * fbA + 127) / 255);
					int dr = ((((dv >>> 16)&0xff) * fbR + 127) / 255);
					int dg = ((((dv >>> 8)&0xff) * fbG + 127) / 255);
					int db = ((((dv >>> 0)&0xff) * fbB + 127) / 255);
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
