/*
 * Replaces each 8-bit alpha destination pixel in the clip region with a scaled copy of one source
 * alpha, which is read from the first byte of the source buffer. compose walks each clip box row
 * by row and derives a factor from the room left in the destination relative to that source alpha.
 * It writes the rounded product over the destination byte in place. With no clip it covers the
 * destination drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {
	
	/**
	 * compose casts this image's buffer to DataBufferInt, so it must hold int pixels; its width is
	 * used as the mask row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		// This single source byte feeds every destination pixel.
		byte sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip is widened to the whole drawable extents.
		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
		    for ( int y = dy1; y < dy2; ++y ) {

		    	// These are the row offsets into the byte-per-pixel destination and into the mask,
		    	// whose origin sits at dstX, dstY; both step by one per pixel.
		    	int dstix = y*dstStride + dx1;
		    	int maskix = (y-dstY)*maskStride + (dx1-dstX);
		    	
		        for ( int x = dx1; x < dx2; ++x ) {

		        	byte dv = dstRawStorage[dstix];
		        	int mv = maskRawStorage[maskix];
		        	int fa = 255;
		        	int faa = ((((int)sv) & 0xff) == 0 ? Integer.MAX_VALUE : (fa * (255 - (((int)dv) & 0xff)))/(((int)sv) & 0xff));
		        	// Above 255 faa becomes 0, else 255 minus it; source 200 and destination
		        	// 100 give 197, so 58.
		        	faa = faa > 255 ? 0 : 255 - faa;
		        	
		        	// Adding 0x7f rounds to nearest; source 200 and destination 100 give 11727 /
		        	// 255 = 45.
		        	int da = ((((int)sv) & 0xff) * faa + 0x7f)/255;

		        	// A source alpha of 0 leaves faa at Integer.MAX_VALUE, so the factor and the
		        	// result are 0. A destination of 255 gives a factor of 255, so the result
		        	// equals the source alpha, for example 200. Since faa never exceeds 255, the
		        	// result stays within a byte.
		        	dstRawStorage[dstix] = (byte)da;
		        	
		        	dstix++;
		        	maskix++;
		        }
		    }
		}

		
	}

}
