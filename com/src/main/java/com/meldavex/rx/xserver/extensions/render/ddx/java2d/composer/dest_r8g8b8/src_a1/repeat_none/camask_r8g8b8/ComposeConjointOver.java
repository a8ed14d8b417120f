/*
 * Darkens destination pixels in place inside the clip region and the source rectangle mapped into
 * destination coordinates. For each pixel, the source bit, read most significant bit first from
 * int words, decides whether the mask word counts. A clear bit gives a factor of 255, which leaves
 * the channels as they were apart from the top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Multiplies each destination channel by 255 minus the source bit times the mask channel, with
 * rounding. The source picture contributes that bit and the bounds.
 */
public class ComposeConjointOver implements IComposer
{
	/**
	 * Packed RGB mask read as an int raster, with the image width as its row step and its origin
	 * at (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        // Stride is in ints per row, the unit dstix steps in.
        final int dstStride = surfaceBuffer.getStorageStride();                
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		 
		if(dstClipOnSurface==null)		
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
		if(srcX<0) { dstX-=srcX; srcX = 0; }
		if(srcY<0) { dstY-=srcY; srcY = 0; }
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Source bottom edge in surface coordinates: the height plus the translation y.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
				
		final int toDestX = dstX-srcX;
		// Offset from source to destination coordinates, used both to clamp boxes and to locate
		// the source bit.
		final int toDestY = dstY-srcY;		
		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;
		for(Box box : dstClipOnSurface) {			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//По границам верно. Проверь разнесение src vs dst. А возможно тут по боксе надлежит. 
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			// With the x clamp above, this limits the box to the shifted source rectangle; an
			// empty box skips the loops.
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

			for(int y = dy1; y<dy2; ++y) {
				int dstix = y*dstStride + dx1;
				// Mask coordinates are measured from (dstX, dstY): destination (15, 20) with dstX
				// 10 and dstY 12 reads mask row 8, column 5.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for(int x = dx1; x<dx2; ++x) {					
					final int dv	= dstRawStorage[dstix];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - toDestY) * srcStride + (x - toDestX);
					// Bit index 37 reads word 1 shifted right by 26, then keeps the low bit.
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					final int mv	= sv * maskRawStorage[maskix];
					
					final int fbDiv = 255;
					// 255*c/255 equals c, so each factor starts as the mask channel, or 0 when the
					// bit is clear.
					int fbR = (255*((mv>>>16)&0xFF)/fbDiv);
					int fbG = (255*((mv>>>8)&0xFF)/fbDiv);
					int fbB = (255*((mv)&0xFF)/fbDiv);

					// The factor stays within 0..255, so this gives 255 - c: a set bit with mask
					// 255 gives 0 and clears the channel.
					fbR = (fbR>255)? 0 : 255 - fbR;
					fbG = (fbG>255)? 0 : 255 - fbG;
					fbB = (fbB>255)? 0 : 255 - fbB;

					// Rounded product: channel 200 with factor 204 gives (40800 + 127)/255 = 160.
					final int dr	= (((dv>>>16)&0xFF)*fbR + 127)/255;
					final int dg	= (((dv>>>8)&0xFF)*fbG + 127)/255;
					final int db	= (((dv)&0xFF)*fbB + 127)/255;
					// The stored word has 0 in its top byte.
					dstRawStorage[dstix] = (dr<<16)|(dg<<8)|(db);

					++dstix;	++maskix;
				}
			}
		}
	}
}
