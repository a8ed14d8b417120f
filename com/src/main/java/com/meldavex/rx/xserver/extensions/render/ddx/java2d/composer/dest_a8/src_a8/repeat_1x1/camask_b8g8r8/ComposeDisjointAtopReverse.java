/*
 * Rewrites an 8-bit alpha destination in place from its own value and one source alpha byte, which
 * is taken from the first byte of the source buffer. compose reads the storage arrays of both
 * pictures and uses the destination drawable's extents when no clip is given. It then walks each
 * clip box row by row. For each pixel it computes a source factor capped at 255, and a destination
 * factor that is 255 minus a ratio, or 0 once that ratio passes 255. It writes their rounded
 * weighted sum back.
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

public class ComposeDisjointAtopReverse implements IComposer {
	
	/**
	 * compose casts this image's buffer to DataBufferInt, so it must hold int pixels; its width is
	 * used as the mask row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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
		// Only the first source byte is read, so the same alpha applies to every destination
		// pixel.
		byte sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip stands for the whole drawable, built as one region from its extents.
		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
		    // Box ends are exclusive, since the loops stop before x2 and y2.
		    for ( int y = dy1; y < dy2; ++y ) {

		    	// This is the row start in the byte-per-pixel destination, and the mask index is
		    	// aligned so that dstX, dstY is the mask origin; both step by one per pixel.
		    	int dstix = y*dstStride + dx1;
		    	int maskix = (y-dstY)*maskStride + (dx1-dstX);
		    	
		        for ( int x = dx1; x < dx2; ++x ) {

		        	byte dv = dstRawStorage[dstix];
		        	int mv = maskRawStorage[maskix];
		        	int fa = 255;
		        	// With fa at 255 this is the room left in the destination over the source alpha;
		        	// for example 55 with source 200 gives 255.
		        	int faa = ((((int)sv) & 0xff) == 0 ? Integer.MAX_VALUE : (fa * (255 - (((int)dv) & 0xff)))/(((int)sv) & 0xff));
		        	
		        	if ( faa > 255 ) {
		        		faa = 255;
		        	}
		        	
		        	// This is the unsigned destination alpha; at zero the ratio is
		        	// Integer.MAX_VALUE, so the next step gives a factor of 0 instead of dividing
		        	// by zero.
		        	int fb = ((int)dv) & 0xff;
		        	int fba = (fb == 0 ? Integer.MAX_VALUE : (255 - (((int)sv) & 0xff)) * 255 / fb);
		        	
		        	// Source 200 and destination 100 give a ratio of 55 * 255 / 100 = 140, so the
		        	// factor is 115; destination 20 gives 701, so the factor is 0.
		        	fba = fba > 255 ? 0 : 255 - fba;
		        	
		        	// Adding 0x7f before dividing by 255 rounds to nearest; source 200 and
		        	// destination 100 give 51027 / 255 = 200.
		        	int da = ((((int)sv) & 0xff) * faa + (((int) dv) & 0xff) * fba + 0x7f)/255;
		        	// The sum is capped so the cast back to a byte cannot wrap.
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
