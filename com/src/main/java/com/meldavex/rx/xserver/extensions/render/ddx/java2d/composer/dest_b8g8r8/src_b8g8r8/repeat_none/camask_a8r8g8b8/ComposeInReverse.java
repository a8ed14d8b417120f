package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 *  Porter/Duff operations implementations.
 */

/**
 * These are operations  (IComposer), that implement Porter/Duff "in-reverse"
 * operation between each source and destination pixels.
 * <br>
 * The values of source and destination may be modified (IComposer),in this case
 * the resulting modified colors will be put in the destination picture.<br>
 * Depending on IComposer implementation the area of composition may vary:<br>
 * <table border=1>
 * 	<tr>
 * 		<td>OVER</td>
 * 		<td>dest_rect</td>
 * 	</tr>
 * </table>
 */
public class ComposeInReverse
	implements IComposer
{
	/**
	 * Per-channel mask. Only its red, green and blue bytes are read, and its top byte is ignored.
	 */
	private final BufferedImage maskImage;

	public ComposeInReverse(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}
	/**
	 * 	This method is used to compose source and destination pictures over a
	 * 	destination clip.<br>
	 * 	The source picture and destination picture, actually their drawables, 
	 * 	should be instances of j2d surface.<br>
	 * 	If the destination clip is null then the drawable of destination picture
	 * 	gets created with.
	 * 
	 * @param srcPicture
	 * 		Source picture.
	 * @param dstPicture
	 * 		Destination picture.
	 * @param dstClipOnSurface
	 * 	 	Destination clip region, that defines the target composition area.
	 * @param srcX
	 * 	 	X-offset in the source drawable.
	 * @param srcY
	 * 		Y-offset in the source drawable.
	 * @param dstX
	 * 		X-offset in the destination drawable.
	 * @param dstY
	 * 		Y-offset in the destination drawable.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, 
			Region dstClipOnSurface, 
			int srcX, 
			int srcY, 
			int dstX, 
			int dstY) 
	{
		
		// Only destination pixels are read and written. The source picture is used only for its
		// size and translation, which bound the compose area.
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// Needs a DataBufferInt-backed mask whose rows are exactly as wide as the image. getData()
		// reads a copy of the raster.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		if (null == dstClipOnSurface)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin is moved to 0 and the destination origin shifted to match,
		// which keeps the clipping below aligned.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		} 
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();	
					
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
				
			for (int y = dy1; y < dy2; ++y) {
				int dstix = y*dstStride + dx1;
				// The mask is indexed from the destination origin, so mask pixel (0,0) lies under
				// dstX, dstY.
				int maskix = ( y - dstY )*maskStride + ( dx1 - dstX );
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					/*
					 * Fb: as is
					 * 
					 * get Fb in range (0 ... 255)
					 */
					int fbR = (mv >>> 16) & 0x000000FF;
					// Fb is the mask channel itself. Mask 255 keeps the destination channel and
					// mask 0 clears it.
					int fbG = (mv >>> 8) & 0x000000FF;
					int fbB = mv & 0x000000FF;
				
					/*
					 *  Destination rgb values modified due to the formula,
					 *  assuming destination alpha in range [0 ... 0x00FFFFFF]								 
					 */
					
					int dr = ( ( dv&0x000000FF )*fbR + 127 )/255;
					// This scales the destination by the mask, rounded to nearest. For example,
					// 200 with mask 128 gives (25600+127)/255 = 100. The largest case,
					// 255*255+127, still divides to 255, so no clamp is needed.
					int dg = ( ( ( dv >>> 8 )&0x000000FF )*fbG + 127 )/255;
					int db = ( ( ( dv >>> 16 )&0x000000FF )*fbB + 127 )/255;
					
					// Channels are written back in the order they were read, with the top byte 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|dr;
				} // for			
			} // for				
		} // for		
		
	} // compose

	
} // class ComposeInReverse
