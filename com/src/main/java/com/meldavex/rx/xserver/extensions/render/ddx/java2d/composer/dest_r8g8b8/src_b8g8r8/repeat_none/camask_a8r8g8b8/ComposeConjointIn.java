package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * Composer for xrender conjoint in
 *
 * Can make no assumptions regarding implicit alphas.
 *
 * Can make no assumptions regarding format of destination image
 *
 * Conjoint in is:
 * 			knockout =	( (max(Sa,Da) - Da) / Sa ) , clamped to 0
 * 			kr,kg,kb = clampedknockout * (ckr,ckg,ckb) * (sr,sg,sb)
 * 			ka = clampedknockout * ca * Sa;
 *
 * Note that division by zero always returns 1 in renderer (overriding the usual clamped result of +infinity)
 *
 */
public class ComposeConjointIn implements IComposer {



	/**
	 * Image containing the components that should be used for the mask in the composition operation.
	 */
	private final BufferedImage maskImage;

	/**
	 * Creates a composer instance that will composite using the given image as the component alpha mask
	 *
	 * @param maskImage  assumed to be an ARGB image (null not allowed)
	 */
	public ComposeConjointIn(BufferedImage maskImage){
		this.maskImage = maskImage;
	}









	/**
	 * Take all that is in the source image, but only where the destination has alpha
	 *
	 * @param srcPicture  Source xrender picture
	 * @param dstPicture  Destination xrender picture
	 * @param dstClipOnSurface  destination clip in surface coordinates.  If null, set to full drawable dimensions
	 * @param srcX top left x coordinate in source being composed
	 * @param srcY top left y coordinate in src
	 * @param dstX top left x coordinate in destination to compose
	 * @param dstY top left y coordinate in dest
	 */
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		//Get surface buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		// getData() returns a copy of the whole mask raster, so every call pays for that copy. The
		// cast needs an int-packed image, and the image width is used as the row stride.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		//Workaround, if region is null then default to full destination
		if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}



		//If the srcX or srcY coordinates are -ve then the repeat-none effect
		// means that the top/left of the destination area will not be affected - therefore destination offset in the repeat none.
		//Thereafter the whole repeated image also needs to be translated by -srcX and -srcY.
		//So if we didn't skip the top/left we'll have an effective -ve target offset and +ve source offset.
		//Skipping gets it all back.
		if (srcX < 0){
			// Example: srcX = -5 with dstX = 10 becomes srcX = 0 with dstX = 15, so the first five
			// destination columns are left untouched.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}

		//Source surface translation (non-zero only in case of sub-windows). Note this will always be +ve
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);


		//Get maximum source coordinates that can be used to copy from
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


		//Calculate the direct relationship between the source and target coordinate systems
		int toDestX = dstX - srcX;
		// A destination x is the source x plus toDestX, and this one offset maps every pixel of
		// every box.
		int toDestY = dstY - srcY;

		//Compose destination region
		for(Box box : dstClipOnSurface ){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//clip to source on LHS
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;

			//Clip to image bounds
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			// A box that falls outside the source after clipping ends with dx1 >= dx2 or dy1 >=
			// dy2, and its loops do not run.
			for(int y=dy1;y<dy2;y++){
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is anchored at the adjusted destination origin, so mask pixel (0,0)
				// lines up with destination (dstX, dstY).
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for(int x=dx1;x<dx2;x++){
					int sv = srcRawStorage[srcix];
					int mv = maskRawStorage[maskix];

					//Calculate the components of the destination alpha factor, guarding against division by 0
					int faDivR = (mv >>>16) & 0xff;
					int faDivG = (mv >>>8) & 0xff;
					int faDivB = mv & 0xff;
					// A zero mask channel takes Integer.MAX_VALUE, which the clamp below turns
					// into 255, a factor of one.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);

					//clamp destination alpha factor to 255
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;

					// The source is b8g8r8, so red comes from the low byte. Adding 127 rounds to
					// nearest, e.g. 200 * 128 + 127 = 25727, and 25727 / 255 = 100.
					int dr = (((sv & 0xff) * faR) + 127) / 255;
					int dg = (((sv >>>8 & 0xff) * faG) + 127) / 255;
					int db = (((sv >>>16 & 0xff) * faB) + 127) / 255;
					// The pixel is written as r8g8b8 with the top byte zero, and the source's top
					// byte is never read.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;



					srcix ++;
					dstix ++;
					maskix ++;
				}
			}
		}


	}




}
