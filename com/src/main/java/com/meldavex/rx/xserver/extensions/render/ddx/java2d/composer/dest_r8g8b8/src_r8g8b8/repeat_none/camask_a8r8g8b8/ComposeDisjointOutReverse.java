/*
 * Scales each channel of a 24-bit destination surface in place by the inverse of the matching mask
 * channel, inside the clip region. The source picture is used only for its size and surface
 * translation, which bound the area written; its pixels are not read. compose cuts each region box
 * to that area and steps the destination and mask indexes together along each row. The mask's
 * pixel (0,0) lines up with (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Composes a disjoint out reverse. 
 * 
 * The mask R|G|B channels define the alpha per channel; each destination channel
 * is scaled by the inverse of its mask channel.
 * 
 * NOTE: each color channel (R, G, B) of the mask is used as a separate alpha value
 *       (component alpha).
 */
public class ComposeDisjointOutReverse implements IComposer {

	/**
	 * Read in compose through a DataBufferInt cast, with its width used as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// getData returns a copy of the raster, made on each call.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// With no clip region, the whole destination drawable is composed.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		
		// Negative source coordinates are moved to 0 and the destination origin shifted by the
		// same amount. This keeps toDestX/Y unchanged but moves the mask origin.
		if (srcX <0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY <0) {
			dstY -= srcY;
			srcY = 0;
		}

		// These are the exclusive right and bottom edges of the source, shifted by its surface
		// translation.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is cut to the source area in destination space. A box outside it ends with
			// dx1 >= dx2 or dy1 >= dy2 and writes nothing.
			if (dx1 < srcX+toDestX)
				dx1 = srcX+toDestX;
			
			if (dy1 < srcY+toDestY)
				dy1 = srcY+toDestY;

			if (dx2 > srcX2+toDestX)
				dx2 = srcX2+toDestX;
			
			if (dy2 > srcY2+toDestY)
				dy2 = srcY2+toDestY;

			for (int y = dy1; y < dy2; y++) {
				// Start offsets of this row in the destination and mask buffers
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage [dstix];
					int mv = maskRawStorage [maskix];
				       
					int fbDiv =  255;
					// fbDiv is 255, so the factor is exactly 255 minus the mask channel and
					// already within 0 to 255.
					int fbR = (255 * (255-((mv>>>16) & 0xff))) / fbDiv;
					int fbG = (255 * (255-((mv>>>8) & 0xff))) / fbDiv;
					int fbB = (255 * (255-((mv>>>0) & 0xff))) / fbDiv;
					if (fbR > 0xff)
						fbR = 0xff;
					if (fbG > 0xff)
						fbG = 0xff;
					if (fbB > 0xff)
						fbB = 0xff;
					
					
					
					
					
					// Example: destination 200 and mask 51 give factor 204 and (40800 + 127) / 255
					// = 160. Mask 0 leaves the channel as it is, and mask 255 clears it.
					int dr =  (( (dv>>>16) & 0xff) * fbR  + 0x7f)  /  0xff;
					int dg =  (( (dv>>>8) & 0xff) * fbG  + 0x7f)  /  0xff;					
					int db =  (( (dv) & 0xff) * fbB  + 0x7f)  /  0xff;
					// The top byte is written as 0.
					dstRawStorage [dstix] = (dr << 16)|(dg << 8)|(db);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
