package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Disjoint In
 *
 *  Composes a 1 bit source onto an a8r8g8b8 destination; only the
 *  alpha channel of the result is written, the color channels become 0.
 */
public class ComposeDisjointIn
		implements IComposer {

	/**
	 * The mask must be backed by a DataBufferInt with one packed int per pixel, because compose
	 * casts its buffer to that type.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointIn(
			BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer =  srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Word stride times 32 gives bits per row, so srcix below is a bit index. A stride of 3
		// words gives 96 bits.
		final int srcStride = srcBuffer.getStorageStride() << 5; // set here as bitmap!

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();


		// FIXME not sure what null should be Region::Empty or the drawable bounds!
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Destination must be within the destination drawable
		// applying a translation if there is one for the source image overlaps the drawable
		if(srcX < 0){
			// A negative source origin is moved to 0 and the destination is shifted by the same
			// amount.
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}

		// in surface space
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// The relative origin for the translation in surface space.
		// {0, 0} in dest drawable = (dstX, dstY) in surface space
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// each box in the clip.. no over-draw allowed..
		//   since we are doing source drawable to surface
		//   source may not match destination :)
		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// limit to the full extent of the drawable
			if( dx1 < srcX + toDestX )dx1 = srcX + toDestX;
			if( dy1 < srcY + toDestY )dy1 = srcY + toDestY;
			if( dx2 > srcX2 + toDestX)dx2 = srcX2 + toDestX;
			if( dy2 > srcY2 + toDestY)dy2 = srcY2 + toDestY;

			// paint region where the source and the surface interact
			for( int y=dy1; y<dy2; y++ ) {

				// src to dest offsets assumes the same origin (can't change value)
				int srcix  = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix  = y * dstStride + dx1; // destination is assumed to be the box area
				int maskix = (y - dstY)* maskStride + (dx1 - dstX);
				for( int x=dx1; x<dx2; x++ ) {

					// source bit, 0 or 1
					final int sv = (srcRawStorage[srcix >> 5 /* div by 32*/] >>>  (0x01f - (srcix & 0x01f) /*mod 32*/)) & 0x01;
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// working with 32 bit... signage slayed with >>>

					// only the destination alpha value is calculated
					int da;

					// source factor
					int faDivA = 255;
					// After the inversion below, faA equals the destination alpha. Alpha 200 gives
					// 55 here and 200 afterwards.
					int faA = (255 * (255 - (dv >>> 24))) / 255 ; // divide does nothing as 1
					faA = (faA > 255) ? 0 : 255 - faA;

					// The result alpha is the destination alpha when the bit is set and 0
					// otherwise, since 0x7f alone divides to 0. The color bits are written as 0.
					da = (( sv * 255 * faA + 0x7f) / 255);
					dstRawStorage[dstix] = (da << 24);

					// Each step advances one bit, one destination pixel and one mask pixel.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}
}
