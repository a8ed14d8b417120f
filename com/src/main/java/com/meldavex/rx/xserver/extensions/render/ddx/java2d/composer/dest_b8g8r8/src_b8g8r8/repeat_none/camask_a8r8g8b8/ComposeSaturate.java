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
 * These are operations  (IComposer), that implement Porter/Duff "saturate"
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
public class ComposeSaturate
	implements IComposer
{
	/**
	 * Per-channel mask. Only its red, green and blue bytes are read, and its top byte is ignored.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(final BufferedImage maskImage) {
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
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		
		// Needs a DataBufferInt-backed mask whose rows are exactly as wide as the image. getData()
		// reads a copy of the raster.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// With no clip, the whole destination drawable is the compose area.
		if (null == dstClipOnSurface)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin is moved to 0 and the destination origin is moved by the same
		// amount, so source and destination pixels stay paired. For example, srcY -2 and dstY 5
		// become 0 and 7.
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
		// Adding this offset to a source coordinate gives the destination coordinate. For example,
		// srcX 5 and dstX 20 give 15.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();	
					
			// Each box is narrowed to where the source lands in destination space. A box wholly
			// outside it gives an empty range, and no pixel is touched.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
				
			for (int y = dy1; y < dy2; ++y) {
				int srcix = ( y - toDestY )*srcStride + ( dx1 - toDestX );
				int dstix = y*dstStride + dx1;
				// The mask is indexed from the destination origin, so mask pixel (0,0) lies under
				// dstX, dstY.
				int maskix = ( y - dstY )*maskStride + ( dx1 - dstX );
				for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					/*
					 * Fa = min (1, (1 - Ab) / Aa)
					 * The destination has no alpha channel, so (1 - Ab) is 0.
					 * get Fa in range (0 ... 255)
					 */
					int faDivR = (mv >>> 16) & 0x000000FF;
					int faDivG = (mv >>> 8) & 0x000000FF;
					int faDivB = mv & 0x000000FF;

					int faR = 0;
					faR = ( faDivR == 0 ? 0 : faR / faDivR );
					int faG = 0;
					faG = ( faDivG == 0 ? 0 : faG / faDivG );
					int faB = 0;
					faB = ( faDivB == 0 ? 0 : faB / faDivB );
					/* clamp Fa to 1.0 */
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;

					/*
					 *  Here we make an assumption that alpha channel values of 
					 *   both source and destination pixels in [0 ... 0x00FFFFFF] range
					 *  in order to keep fs and ft fit in 8 bit.
					 *  Then we handle the rgb values also in [0 ... 0x00FFFFFF] range,
					 * i.e. source rgb components multiplied by source alpha
					 */
						 
					
					
					/*
					 *result alpha value time dest:
					 * 
					 *  Ft = Fa + Fb * Ad
					 * 
					 */
					
					int dr  = ( ( sv&0x000000FF ) * faR + 255*( dv&0x000000FF ) + 127 ) / 255;
					// The destination is weighted by 255, so it passes through unchanged, and the
					// source term is added on top, rounded to nearest. Fa is always 0 here, so
					// source 100 and destination 250 give (0+63750+127)/255 = 250.
					if (dr > 255) dr = 255;
					
					int dg = ( ( ( sv >>> 8)&0x000000FF ) * faG + 255*((dv >>> 8)&0x000000FF) + 127 ) / 255;
					if (dg > 255) dg = 255;
					
					int db = ( ( ( sv >>> 16)&0x000000FF ) * faB + 255*((dv >>> 16)&0x000000FF) + 127 ) / 255;
					if (db > 255) db = 255;
					
					
					// db goes to bits 16-23, dg to 8-15 and dr to 0-7. The top byte is always
					// written as 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|dr;
					
					
				} // for			
			} // for				
		} // for		
		
	} // compose

	
} // class ComposeSaturate
