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
 * Conjoint Xor
 *
 *  Composes a 1 bit source onto an a8r8g8b8 destination through an
 *  r8g8b8 component alpha mask.
 *
 *  source is 1bpp => alpha of a single bit is 0 or 255
 */
public class ComposeConjointXor
		implements IComposer   {

	/**
	 * The mask must be backed by a DataBufferInt with one packed int per pixel, because compose
	 * casts its buffer to that type.
	 */
	private final BufferedImage maskImage;
	public ComposeConjointXor(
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
		// Storage stride counts 32-bit words. Shifting by 5 makes it bits per row, so a stride of
		// 3 words gives 96 bits, and srcix indexes bits, not pixels.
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
			// amount. For example, srcX -4 with dstX 10 becomes srcX 0 and dstX 14.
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
				// Mask coordinates are taken relative to the destination origin, not the source.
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
					int faA = (255 * (dv >>> 24)) / 255 ; // divide does nothing as 1
					// A zero mask channel yields MAX_VALUE, which the clamp below turns into a
					// factor of 0. With destination alpha 128 and mask red 255 the ratio is 128,
					// giving 127; with mask red 64 it is 510, giving 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;


					// destination factor per channel, from the source bit times the mask
					int fbDiv = (dv >>> 24);
					// Zero destination alpha also yields MAX_VALUE and so a factor of 0.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 65025 * sv / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 16)&0xff)) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv >>>  8)&0xff)) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv )&0xff)) / fbDiv;
					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;


					// Adding 0x7f rounds the division by 255 to nearest. The clamp keeps alpha
					// within 8 bits.
					da = (( sv * 255 * faA +
							(dv >>> 24) * fbA + 0x7f) / 255);
					if( da > 255 ) da = 255;

					dr = ((((dv >>> 16)&0xff) * fbR + 0x7f) / 255);
					dg = ((((dv >>>  8)&0xff) * fbG + 0x7f) / 255);
					db = ((((dv       )&0xff) * fbB + 0x7f) / 255);


					// Every channel is at most 255, so the shifted fields never overlap.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					// Each step advances one source bit, one destination pixel and one mask pixel.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}
}
