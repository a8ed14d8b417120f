/*
 * Combines a single repeated source pixel with each destination pixel in the clip, per channel.
 * The source is weighted by a factor from the reciprocal of the mask component, and the
 * destination by 0xFF minus that component. compose reads the source once, from index 0. It walks
 * the clip boxes row by row, with destination and mask indices advancing together from dstX and
 * dstY, and writes 0x00RRGGBB in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only the first source pixel is read, so the source is a solid colour.
		int srcValue = srcRawStorage[0];

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the drawable's whole extents are processed.
		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for( int y = dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1;
				// Mask coordinates are relative to dstX and dstY, so the mask image must cover
				// every clipped pixel.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1; x<dx2; x++,dstix++,maskix++ ) {
					int dstValue = dstRawStorage[dstix];

					int maskValue = maskRawStorage[maskix];
					int faDivR = (maskValue >>> 16) & 0xFF;
					int faDivG = (maskValue >>> 8) & 0xFF;
					int faDivB = maskValue & 0xFF;

					// A zero component maps to MAX_VALUE and then to 0. Any other m gives 65025/m
					// of at least 255: 128 gives 508, which becomes 0, and 255 gives 255, which
					// becomes 0. So fa is 0 for every mask value.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivB;

					faR = faR > 0xFF ? 0 : 0xFF - faR;
					faG = faG > 0xFF ? 0 : 0xFF - faG;
					faB = faB > 0xFF ? 0 : 0xFF - faB;

					int fbDiv = 0xFF;
					// 0xFF*m/0xFF equals m, so fb never exceeds 0xFF and becomes 0xFF - m.
					int fbR =  (0xFF * ((maskValue >>> 16) & 0xFF)) / fbDiv;
					int fbG =  (0xFF * ((maskValue >>> 8) & 0xFF )) / fbDiv;
					int fbB =  (0xFF * ((maskValue) & 0xFF)) / fbDiv;

					fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
					fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
					fbB = fbB > 0xFF ? 0 : 0xFF - fbB;

					// With fa at 0, only the destination term counts: d = 200 and m = 64 give
					// (200*191+127)/255 = 150. The clamp keeps each channel within one byte before
					// packing.
					int dr = (((srcValue>>>16)&0xFF)*faR + ((dstValue>>>16)&0xFF)*fbR + 0x7F) / 0xFF;
					if( dr > 0xFF ) dr = 0xFF;

					int dg = (((srcValue>>>8)&0xFF)*faG + ((dstValue>>>8)&0xFF)*fbG + 0x7F) / 0xFF;
					if( dg > 0xFF ) dg = 0xFF;

					int db = ((srcValue&0xFF)*faB + (dstValue&0xFF)*fbB + 0x7F) / 0xFF;
					if( db > 0xFF ) db = 0xFF;


					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
	
}
