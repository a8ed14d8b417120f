/*
 * Blends a single repeated source pixel with each destination pixel in the clip, per channel, with
 * factors derived from the mask components. compose reads the source once, from index 0. It walks
 * each clip box row by row, with destination and mask indices that advance together from dstX and
 * dstY. Each result is rounded, clamped and packed back in place as 0x00RRGGBB.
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

public class ComposeDisjointAtop implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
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

		// With no clip, the drawable's whole extents are blended.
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
				// The mask is indexed from dstX and dstY, so it must cover every clipped pixel.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1; x<dx2; x++,dstix++,maskix++ ) {
					int dstValue = dstRawStorage[dstix];

					int maskValue = maskRawStorage[maskix];
					
					// Source factor: divide by the mask component; a zero
					// component yields MAX_VALUE, which clamps the factor to 0.
					int faDivR = (maskValue >>> 16) & 0xFF;
					int faDivG = (maskValue >>> 8) & 0xFF;
					int faDivB = maskValue & 0xFF;
					
					// The numerator is 0, so any non-zero component yields 0 and the next step
					// makes the factor 0xFF. Only a zero component ends with a factor of 0.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0x00*0xFF) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0x00*0xFF) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0x00*0xFF) / faDivB;
					
					faR = faR > 0xFF ? 0 : 0xFF - faR;
					faG = faG > 0xFF ? 0 : 0xFF - faG;
					faB = faB > 0xFF ? 0 : 0xFF - faB;
					
					// Destination factor: inverse of the mask component, clamped to 0xFF.
					int fbDiv = 0xFF;
					// Subtraction binds before &, so the mask's higher bytes are subtracted as
					// well, but & 0xFF keeps only the low byte, which is 0xFF minus the component.
					// For mask 0xFF402010, 0xFF - 0xFF40 is -65089, whose low byte is 191 = 255 -
					// 64.
					int fbR = (0xFF*(0xFF - (maskValue >>> 16) & 0xFF)) / fbDiv;
					int fbG = (0xFF*(0xFF - (maskValue >>> 8) & 0xFF)) / fbDiv;
					int fbB = (0xFF*(0xFF - (maskValue) & 0xFF)) / fbDiv;
					
					// fb is already within 0..0xFF here, so these lines leave it unchanged.
					fbR = fbR > 0xFF ? 0xFF : fbR;
					fbG = fbG > 0xFF ? 0xFF : fbG;
					fbB = fbB > 0xFF ? 0xFF : fbB;

					// faDivR*faR/0xFF equals the mask component: fa is 0xFF when the component is
					// non-zero, and the product is 0 when it is zero. So this is m*s + (0xFF-m)*d,
					// rounded. Source 200, destination 100 and mask 128 give (25600+12700+127)/255
					// = 150.
					int dr = (((srcValue>>>16)&0xFF)*faDivR*faR/0xFF + ((dstValue>>>16)&0xFF)*fbR + 0x7F) / 0xFF;
					if( dr > 0xFF ) dr = 0xFF;

					int dg = (((srcValue>>>8)&0xFF)*faDivG*faG/0xFF + ((dstValue>>>8)&0xFF)*fbG + 0x7F) / 0xFF;
					if( dg > 0xFF ) dg = 0xFF;

					int db = ((srcValue&0xFF)*faDivB*faB/0xFF + (dstValue&0xFF)*fbB + 0x7F) / 0xFF;
					if( db > 0xFF ) db = 0xFF;


					// The alpha byte is left 0, and each channel fits one byte after the clamps.
					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
	
}
