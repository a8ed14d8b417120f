/*
 * Blends in place into the destination's int ARGB storage, using one source alpha byte for every
 * pixel and a per-pixel ARGB mask. Each box of the clip, or the drawable's full extents when the
 * clip is null, is walked row by row, with the mask read at the destination position shifted by
 * dstX and dstY.
 */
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
 * Over with an a8 source repeated from one pixel and a component-alpha mask. The source adds only
 * to alpha, weighted by the mask alpha. The colour channels keep the destination, scaled by the
 * inverse of the source alpha times the mask.
 */
public class ComposeOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// Only element 0 is read, so all pixels share this alpha; the byte is signed, hence the
		// 0xff masks below.
		byte sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride+dx1;
				// Mask pixel (0,0) sits at destination (dstX, dstY); for example y 10, dstY 4, dx1
				// 7, dstX 5 and mask width 20 give index (10-4)*20+(7-5) = 122.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix]; // aRGB
					int mv = maskRawStorage[maskix]; // aRGB
					// Each factor is 255 minus the rounded source-times-mask product; source 255
					// and mask 128 give (32640+127)/255 = 128, so the factor is 127.
					int fbA = 255 - ((sv & 0xff) * (mv >>> 24) + 127) / 255;
					int fbR = 255 - ((sv & 0xff) * ((mv >>> 16)&0xff) + 127) / 255;
					int fbG = 255 - ((sv & 0xff) * ((mv >>> 8)&0xff) + 127) / 255;
					int fbB = 255 - ((sv & 0xff) * ((mv)&0xff) + 127) / 255;
					
					// For example, source 255, mask alpha 128 and dest alpha 200 give
					// (32640+25400+127)/255 = 228.
					int da = (((sv & 0xff)*(mv >>> 24) + (dv >>> 24) * fbA + 127) / 255);
					// The result is clamped to keep alpha within 8 bits.
					if (da > 255) da = 255;
					
					int dr = ((((dv >>> 16)&0xff) * fbR + 127) / 255);
					int dg = ((((dv >>> 8)&0xff) * fbG + 127) / 255);
					int db = ((((dv >>> 0)&0xff) * fbB + 127) / 255);
					
					// Every channel lies in 0..255 here, so the shifted fields never overlap.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
	
}
