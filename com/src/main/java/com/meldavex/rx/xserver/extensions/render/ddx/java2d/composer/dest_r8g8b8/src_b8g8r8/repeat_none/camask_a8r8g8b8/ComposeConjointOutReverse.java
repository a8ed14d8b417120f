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
 * Composer for xrender conjoint out reversed
 *
 * Can make no assumptions regarding implicit alphas.
 *
 * Can make no assumptions regarding format of destination image
 *
 * Conjoint out reversed is
 * 		knockout =	( (max(Da,Sa) - Da) / Sa ) , clamped to 0
 * 		kr,kg,kb = knockout * (1,1,1)
 * 		ka = knockout * cda * Sa
 *
 */
public class ComposeConjointOutReverse implements IComposer {



	/**
	 * Image containing the components that should be used for the mask in the composition operation.
	 */
	private final BufferedImage maskImage;

	/**
	 * Creates a composer instance that will composite using the given image as the component alpha mask
	 *
	 * @param maskImage  assumed to be an ARGB image (null not allowed)
	 */
	public ComposeConjointOutReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}






	/**
	 * Composition operation.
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
		// Only the destination is read and written here. The source picture is consulted only for
		// its size and surface translation, to clip.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		//Get surface buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// getData() copies the mask raster on every call. An int-packed image is required, and the
		// width is taken as the row stride.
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
			// Example: srcX = -2 with dstX = 6 becomes srcX = 0 with dstX = 8, so two destination
			// columns stay as they were.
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

			// A box clipped to nothing gives dy1 >= dy2 or dx1 >= dx2, and no pixel changes.
			for(int y=dy1;y<dy2;y++){
				int dstix = y * dstStride + dx1;
				// The mask lines up with the adjusted dstX/dstY, not with the box corner.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for(int x=dx1;x<dx2;x++){
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

					//Calculate the components of the destination alpha factor
					int fbDiv = 255;
					// Because fbDiv is 255, each factor equals its mask byte, 0 to 255.
					int fbR = (fbDiv * (mv >>> 16 & 0xff)) / 255;
					int fbG = (fbDiv * (mv >>> 8 & 0xff)) / 255;
					int fbB = (fbDiv * (mv & 0xff)) / 255;


					//Any clipped destination alpha factors are 0.  All others are (255-factor)
					fbR = (fbR > 255) ? 0 : (255 - fbR);
					fbG = (fbG > 255) ? 0 : (255 - fbG);
					fbB = (fbB > 255) ? 0 : (255 - fbB);


					// The destination is scaled in place in r8g8b8 order. Channel 200 with mask 55
					// gets factor 200, giving (40000 + 127) / 255 = 157.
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
