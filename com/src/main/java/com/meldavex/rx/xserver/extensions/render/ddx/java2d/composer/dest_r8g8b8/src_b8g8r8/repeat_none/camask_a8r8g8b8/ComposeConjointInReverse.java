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
 * Composer for xrender conjoint in reversed
 *
 * Can make no assumptions regarding implicit alphas.
 *
 * Can make no assumptions regarding format of destination image
 *
 * Conjoint in reversed is
 * 		knockout =	( (max(Da,Sa)- Sa)/ Da ) , clamped to 1
 * 		kr,kg,kb = (knockout * dr, kg, kb)  { cr,cb,cb = 1 }
 * 		ka = knockout * da
 *
 */
public class ComposeConjointInReverse implements IComposer {






	/**
	 * Image containing the components that should be used for the mask in the composition operation.
	 */
	private final BufferedImage maskImage;

	/**
	 * Creates a composer instance that will composite using the given image as the component alpha mask
	 *
	 * @param maskImage  assumed to be an ARGB image (null not allowed)
	 */
	public ComposeConjointInReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}









	/**
	 * Compose the source image using conjoint in reverse.
	 *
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
		// Only the destination is read and written here. The source picture supplies just its size
		// and surface translation, for clipping.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		//Get surface buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// getData() copies the mask raster on each call. The cast needs an int-packed image, and
		// the width serves as the row stride.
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
			// Example: srcY = -3 with dstY = 4 becomes srcY = 0 with dstY = 7, leaving three
			// destination rows untouched.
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

			// A box clipped to nothing gives dy1 >= dy2 or dx1 >= dx2, and no pixel is touched.
			for(int y=dy1;y<dy2;y++){
				int dstix = y * dstStride + dx1;
				// The mask is aligned to the adjusted dstX/dstY, not to the box corner.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for(int x=dx1;x<dx2;x++){
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

					//Calculate the components of the destination alpha factor
					int fbDiv = 255;
					// With fbDiv fixed at 255, each factor equals its mask byte (0 to 255), so the
					// clamp below never changes it.
					int fbR = (fbDiv * (mv >>> 16 & 0xff)) / 255;
					int fbG = (fbDiv * (mv >>> 8 & 0xff)) / 255;
					int fbB = (fbDiv * (mv & 0xff)) / 255;

					//clamp destination alpha factor to 255
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;


					// Destination channels are scaled in place in r8g8b8 order. Mask byte 128
					// takes a channel of 200 to (25600 + 127) / 255 = 100.
					int dr = (((dv >>>16 & 0xff) * fbR) + 127) / 255;
					int dg = (((dv >>>8 & 0xff) * fbG) + 127) / 255;
					int db = (((dv & 0xff) * fbB) + 127) / 255;
					// The top byte of the destination pixel is written back as zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


					dstix ++;
					maskix ++;
				}
			}
		}
	}






}
