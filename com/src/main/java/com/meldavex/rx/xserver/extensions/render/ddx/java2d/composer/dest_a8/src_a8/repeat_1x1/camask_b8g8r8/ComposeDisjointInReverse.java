/*
 * Scales each destination pixel inside the clip region, or inside the drawable extents when the
 * clip is null, by a factor built from its own alpha and the first byte of the source buffer.
 * compose walks the clip boxes row by row and reads and writes the destination byte array in
 * place. Each result therefore depends only on that pixel's previous value and the one source
 * alpha.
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

/**
 * Recomputes an 8-bit alpha destination in place from its own values and the single source
 * alpha.
 */
public class ComposeDisjointInReverse implements IComposer {
	
	/**
	 * compose casts this image's buffer to DataBufferInt, so it must hold int pixels; its width is
	 * used as the mask row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// Only the first byte of the source storage is read, so one alpha serves all pixels.
		byte sv = ((byte[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip is replaced by a region covering the drawable extents.
		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
		    for ( int y = dy1; y < dy2; ++y ) {

		    	// These are the row start offsets in the byte-per-pixel destination and in the
		    	// mask, whose origin is dstX, dstY; both step by one per pixel.
		    	int dstix = y*dstStride + dx1;
		    	int maskix = (y-dstY)*maskStride + (dx1-dstX);
		    	
		        for ( int x = dx1; x < dx2; ++x ) {

		        	byte dv = dstRawStorage[dstix];
		        	int mv = maskRawStorage[maskix];
		        	
		        	int fb = ((int)dv) & 0xff;
		        	// The zero test avoids dividing by zero; after the next step a destination
		        	// alpha of 0 gives a factor of 0, and a full source gives 255.
		        	int fba = (fb == 0 ? Integer.MAX_VALUE : (255 - (((int)sv) & 0xff)) * 255 / fb);
		        	
		        	fba = fba > 255 ? 0 : 255 - fba;

		        	// Source 200 and destination 100 give a ratio of 140 and a factor of 115, so
		        	// (11500 + 127) / 255 = 45. A source alpha of 0 makes the ratio at least 255,
		        	// so the factor and the result are 0.
		        	int da = ((((int)dv) & 0xff) * fba + 0x7f)/255;

		        	// fba is at most 255, so the result never exceeds the old destination value
		        	// and the byte cast cannot wrap.
		        	dstRawStorage[dstix] = (byte)da;
		        	
		        	dstix++;
		        	maskix++;
		        }
		    }
		}

		
	}

}
