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
 * Disjoint Atop
 *
 *  Composes a 1 bit source onto an a8r8g8b8 destination through an
 *  r8g8b8 component alpha mask.
 *
 *  source is 1bpp => alpha of a single bit is 0 or 255
 */
public class ComposeDisjointAtop
		implements IComposer {

	/**
	 * The mask must be backed by a DataBufferInt with one packed int per pixel, because compose
	 * casts its buffer to that type.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointAtop(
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
			// amount. srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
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
				// Mask coordinates are relative to the destination origin.
				int maskix = (y - dstY)* maskStride + (dx1 - dstX);
				for( int x=dx1; x<dx2; x++ ) {

					// source bit, 0 or 1
					final int sv = (srcRawStorage[srcix >> 5 /* div by 32*/] >>>  (0x01f - (srcix & 0x01f) /*mod 32*/)) & 0x01;
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// working with 32 bit... signage slayed with >>>

					// calculate each destination value ( a, r, g, b )
					int da, dr, dg, db;

					// source factor per channel
					int faDivA = 255;
					int faDivR = (mv >>>16) & 0xff;
					int faDivG = (mv >>>8)  & 0xff;
					int faDivB = (mv)       & 0xff;
					// After the inversion below, faA equals the destination alpha. Alpha 200 gives
					// 55 here and 200 afterwards.
					int faA = (255 * (255 - (dv >>> 24))) / 255 ; // divide does nothing as 1
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;

					// destination factor per channel
					int fbDiv = (dv >>> 24);
					// With sv 1 fbA is 0 unless destination alpha is 0, where MAX_VALUE clamps it to 255;
					// with sv 0 it is 255.
					// These factors are clamped, not inverted.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * 255)) / fbDiv;
					// sv 1, destination alpha 128 and mask red 200 give 255*55/128 = 109. Mask red 0
					// with alpha 255 gives 255, keeping the channel.
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16)&0xff))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>>  8)&0xff))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv )&0xff))) / fbDiv;
					fbA = (fbA > 255) ? 255 : fbA;
					fbR = (fbR > 255) ? 255 : fbR;
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;


					// The result alpha is the destination alpha whether the source bit is set or
					// clear. Alpha 200 with the bit set gives (51000 + 127)/255 = 200.
					da = (( sv * 255 * faA +
							(dv >>> 24) * fbA + 0x7f) / 255);
					if( da > 255 ) da = 255;

					// Each channel is rounded to nearest, and a factor of at most 255 keeps it
					// within 8 bits.
					dr = ((((dv >>> 16)&0xff) * fbR + 0x7f) / 255);
					dg = ((((dv >>>  8)&0xff) * fbG + 0x7f) / 255);
					db = ((((dv       )&0xff) * fbB + 0x7f) / 255);


					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					// Each step advances one bit, one destination pixel and one mask pixel.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}
}
