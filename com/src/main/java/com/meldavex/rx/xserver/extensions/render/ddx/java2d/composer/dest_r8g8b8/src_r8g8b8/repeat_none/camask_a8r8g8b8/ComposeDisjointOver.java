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
 * Composes a disjoint over. 
 * 
 * The mask R|G|B channels define the alpha per channel. Each new channel Rd, Gd, Bd
 * is the source channel scaled by its mask channel plus the destination channel
 * scaled by the inverse of its mask channel, clamped to 255.
 * 
 * NOTE: each color channel (R, G, B) of the mask is used as a separate alpha value
 *       (component alpha).
 */

public class ComposeDisjointOver implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Adds the source color to the destination color scaled by the inverse of each mask channel,
	 * clamped to 255 per channel.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin is clamped to 0 and the destination origin moved the same
		// distance, keeping the three buffers paired.
		if (srcX <0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY <0) {
			dstY -= srcY;
			srcY = 0;
		}
		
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

			// Clip boxes are cut to the source rectangle placed at dstX, dstY; a box that ends
			// empty runs no rows.
			if (dx1 < srcX+toDestX)
				dx1 = srcX+toDestX;
			
			if (dy1 < srcY+toDestY)
				dy1 = srcY+toDestY;

			if (dx2 > srcX2+toDestX)
				dx2 = srcX2+toDestX;
			
			if (dy2 > srcY2+toDestY)
				dy2 = srcY2+toDestY;

			for (int y = dy1; y < dy2; y++) {
				// Start offsets of this row in the source, destination and mask buffers
				int srcix = (y-toDestY) * srcStride  + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage [srcix];
					int dv = dstRawStorage [dstix];
					int mv = maskRawStorage [maskix];
					
					int fbDiv =  255;
					// This is exactly 255 - m, so the clamps below never apply.
					int fbR = (255 * (255-((mv>>>16) & 0xff))) / fbDiv;
					int fbG = (255 * (255-((mv>>>8) & 0xff))) / fbDiv;
					int fbB = (255 * (255-((mv>>>0) & 0xff))) / fbDiv;
					if (fbR > 0xff)
						fbR = 0xff;
					if (fbG > 0xff)
						fbG = 0xff;
					if (fbB > 0xff)
						fbB = 0xff;
					
					
					
					
					
					// The source term is multiplied by its mask channel. Example: source 100,
					// destination 200, mask 51 gives factor 204 and (5100 + 40800 + 127) / 255 =
					// 180.
					int dr =  (( (sv>>>16) & 0xff) * ((mv>>>16) & 0xff)  + ((dv>>> 16) & 0xff) * fbR  + 0x7f)  /  0xff;
					if (dr > 0xff)
						dr = 0xff;
					int dg =  (( (sv>>>8) & 0xff) * ((mv>>>8) & 0xff)  + ((dv>>>8) & 0xff) * fbG  + 0x7f)  /  0xff;
					if (dg > 0xff)
						dg = 0xff;
					int db =  (( (sv) & 0xff) * ((mv>>>0) & 0xff)  + ((dv) & 0xff) * fbB  + 0x7f)  /  0xff;					
					if (db > 0xff)
						db = 0xff;
					
					
					// The clamps keep each channel within 8 bits, so no channel spills into its
					// neighbour and the top byte is always 0.
					dstRawStorage [dstix] = (dr << 16)|(dg << 8)|(db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
