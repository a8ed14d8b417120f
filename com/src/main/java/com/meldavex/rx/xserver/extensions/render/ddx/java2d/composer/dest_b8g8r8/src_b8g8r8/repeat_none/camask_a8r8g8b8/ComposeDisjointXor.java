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
 * These are operations  (IComposer), that implement Porter/Duff "disjoint-xor"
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
public class ComposeDisjointXor
	implements IComposer
{
	/**
	 * Per-channel mask. Only its red, green and blue bytes are read, each as the coverage for that
	 * channel, and its top byte is ignored.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor(final BufferedImage maskImage) {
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
		// The cast throws ClassCastException unless the surface is backed by an int array holding
		// one packed pixel per element.
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		
		// The cast needs an image backed by a DataBufferInt. Using the image width as the stride
		// assumes the mask rows are packed with no padding. getData() returns a copy of the
		// raster, so this reads a snapshot of the mask.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// With no clip, the whole destination drawable is the compose area.
		if (null == dstClipOnSurface)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin is moved to 0, and the destination origin is moved by the same
		// amount, so each source pixel stays paired with the same destination pixel. For example,
		// srcX -3 and dstX 10 become 0 and 13.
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
			// outside that area leaves dx1 >= dx2 or dy1 >= dy2, and the loops below do nothing.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
				
			for (int y = dy1; y < dy2; ++y) {
				int srcix = ( y - toDestY )*srcStride + ( dx1 - toDestX );
				int dstix = y*dstStride + dx1;
				// The mask is addressed relative to dstX and dstY, so mask pixel (0,0) lies under
				// the destination origin, not under the source origin.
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
					faR = (faDivR == 0 ? 0 : faR / faDivR );
					int faG = 0;
					faG = (faDivG == 0 ? 0 : faG / faDivG );
					int faB = 0;
					faB = (faDivB == 0 ? 0 : faB / faDivB );
					/* clamp Fa to 1.0 */
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;

					/*
					 * Fb (in range 0.0 ... 1.0) is defined as:
					 * 
					 * Fb = min ((1 - Ab / As), 1) 
					 *  
					 * Since we are storing Ab/As in RGB form, we need to unwrap it.
					 *  We can do (max -value) instead of (1 - value), 
					 * and we also need to clamp Fb to 1.0:
					 * 
					 * Fb = min ((255 - FaDiv) * 255     ,
					 *            255 * 255               )
					 *             
					 * Note that since Fa does not have an alpha component, we 
					 * need to use 0x00FFFFFF instead of 0xFFFFFFFF:
					 * 
					 * Fb = min   (  0x00FFFF00         -     (mv&0x00FFFFFF))  
					 *  	 	      ------------------------    ---------------
					 *   	            255                         255
					 *   	 
					 *   	 *   here we have eg. 8 bits multiplied by 8 bits,
					 *   	     meaning that computed better be fits in 32 bits
					 *     (16 for combined fs and ft,maybe 24 for whole fab ).
					 *                             
					 */
					
					int fbDiv = 255;
					// 255*(255 - m)/255 is exactly 255 - m, so Fb is the inverse of the mask
					// channel. For example, mask 0x40 gives 191.
					int fbR = 255*(255-((mv >>> 16) & 0x000000FF))/255;
					int fbG = 255*(255-((mv >>> 8) & 0x000000FF))/255;
					int fbB = 255*(255-(mv & 0x000000FF))/255;
					
					
					/* clamp Fb to 1.0 */
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;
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
					
					int dr  = ( ( sv&0x000000FF ) * faR + ( dv&0x000000FF ) * fbR + 127 ) / 255;
					// Adding 127 before dividing by 255 rounds to the nearest value instead of
					// down. With Fa at 0 the sum stays within 255, and the clamp only guards it.
					if (dr > 255) dr = 255;
					
					int dg = ( ( ( sv >>> 8)&0x000000FF ) * faG + ((dv >>> 8)&0x000000FF) * fbG + 127 ) / 255;
					if (dg > 255) dg = 255;
					
					int db = ( ( ( sv >>> 16)&0x000000FF ) * faB + ((dv >>> 16)&0x000000FF) * fbB + 127 ) / 255;
					if (db > 255) db = 255;
					
					// db goes to bits 16-23, dg to bits 8-15 and dr to bits 0-7. All three are
					// clamped to 255, so the top byte is always written as 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|dr;
				} // for			
			} // for				
		} // for		
		
	} // compose

	
} // class ComposeDisjointXor
