/*
 * Adds the single source alpha, read from the first byte of the source buffer, to each 8-bit alpha
 * destination pixel in the clip region, with the destination scaled by a factor. compose walks the
 * clip boxes row by row and writes the destination byte array in place. It uses the drawable's
 * extents when the clip is null. The factor is the alpha the source leaves free over the
 * destination alpha, capped at 255.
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

public class ComposeDisjointOver implements IComposer {
	
	/**
	 * compose casts this image's buffer to DataBufferInt, so it must hold int pixels; its width is
	 * used as the mask row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOver(BufferedImage maskImage) {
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
		// One source byte is used for every destination pixel.
		byte sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip is widened to the whole drawable.
		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
		    for ( int y = dy1; y < dy2; ++y ) {

		    	// These are the row offsets in the byte-per-pixel destination and the mask, whose
		    	// origin is dstX, dstY; both advance per pixel.
		    	int dstix = y*dstStride + dx1;
		    	int maskix = (y-dstY)*maskStride + (dx1-dstX);
		    	
		        for ( int x = dx1; x < dx2; ++x ) {

		        	byte dv = dstRawStorage[dstix];
		        	int mv = maskRawStorage[maskix];
		        	
		        	// A destination of 0 yields Integer.MAX_VALUE, which is capped to 255 below,
		        	// so it adds nothing to the sum.
		        	int fb = ((int)dv) & 0xff;
		        	int fba = (fb == 0 ? Integer.MAX_VALUE : (255 - (((int)sv) & 0xff)) * 255 / fb);
		        	
		        	if ( fba > 255 ) {
		        		fba = 255;
		        	}
		        	
		        	// The source counts in full. Source 100 and destination 50 give a factor of
		        	// 255 and (25500 + 12750 + 127) / 255 = 150. Source 200 and destination 100
		        	// give a factor of 140 and 65127 / 255 = 255.
		        	int da = (255 * (((int)sv) & 0xff)+((((int) dv) & 0xff) * fba + 0x7f))/255;
		        	// The cap keeps the byte cast from wrapping.
		        	if ( da > 255 ) {
		        		da = 255;
		        	}

		        	dstRawStorage[dstix] = (byte)da;

		        	dstix++;
		        	maskix++;
		        }
		    }
		}

		
	}

}
