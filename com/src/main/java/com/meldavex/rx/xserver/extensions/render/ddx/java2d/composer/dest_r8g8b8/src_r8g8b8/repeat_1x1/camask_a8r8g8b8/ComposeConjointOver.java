/*
 * Blends a single repeated source pixel with each destination pixel inside the clip, per channel,
 * weighted by the mask component. compose reads the source once, from index 0 of its buffer. It
 * then walks each clip box row by row, with destination and mask indices advancing together from
 * dstX and dstY. Each result is packed back in place as 0x00RRGGBB, with no alpha byte.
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

/**
 * Per channel, the source is weighted by the mask component and the destination by 0xFF minus the
 * mask component.
 */
public class ComposeConjointOver implements IComposer {
	/**
	 * It must be backed by a DataBufferInt for the cast in compose to succeed; its red, green and
	 * blue bytes weight each channel.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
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
		// Only the first source pixel is read, so the source acts as a solid colour.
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
				// Mask rows and columns count from dstX and dstY. The mask image must span every
				// clipped pixel, or the index leaves its row or the array.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1; x<dx2; x++,dstix++,maskix++ ) {
					int dstValue = dstRawStorage[dstix];
					
					int maskValue = maskRawStorage[maskix];
					int fbDiv = 0xFF;
					// Multiplying by 0xFF and then dividing by 0xFF returns the component itself,
					// so the > 0xFF branch is not taken and fb becomes 0xFF - m.
					int fbR = (0xFF*((maskValue >>> 16) & 0xFF)) / fbDiv;
					int fbG = (0xFF*((maskValue >>> 8) & 0xFF)) / fbDiv;
					int fbB = (0xFF*(maskValue & 0xFF)) / fbDiv;
					
					if( fbR > 0xFF ) fbR = 0x00;
					else fbR = 0xFF - fbR;

					if( fbG > 0xFF ) fbG = 0x00;
					else fbG = 0xFF - fbG;

					if( fbB > 0xFF ) fbB = 0x00;
					else fbB = 0xFF - fbB;
					
					// The weights sum to 0xFF, so the sum stays within 0xFF. For src 200, dst 100
					// and mask 0, (0+25500+127)/255 = 100. The clamp only guards against a channel
					// spilling into the next one when packed.
					int dr = (((maskValue>>>16)&0xFF) * ((srcValue>>>16)&0xFF) + ((dstValue>>>16)&0xFF)*fbR + 0x7F)/0xFF;
					
					if( dr > 0xFF ) dr = 0xFF;
					
					// Green uses the same formula as red. With mask 255, source 200 and
					// destination 100, the result is (51000+0+127)/255 = 200, the full source
					// value.
					int dg = (((maskValue>>>8)&0xFF) * ((srcValue>>>8)&0xFF) + ((dstValue>>>8)&0xFF)*fbG + 0x7F)/0xFF;
					if( dg > 0xFF ) dg = 0xFF;
					
					int db = ((maskValue&0xFF) * (srcValue&0xFF) + (dstValue&0xFF)*fbB + 0x7F)/0xFF;
					if( db > 0xFF ) db = 0xFF;
					
					// Each channel is within 0..0xFF after the clamps, so the shifts cannot
					// overlap.
					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
	
}
