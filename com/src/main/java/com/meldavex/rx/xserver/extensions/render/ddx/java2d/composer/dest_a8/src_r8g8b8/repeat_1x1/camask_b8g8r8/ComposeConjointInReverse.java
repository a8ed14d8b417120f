/*
 * Makes an in-place pass over an 8-bit alpha destination, box by box through the clip region or
 * the full drawable extent. Only a destination term enters. The factor 65025/a is clamped to 255
 * for every a, so the result (a*255 + 127)/255 equals the stored alpha a.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Operator: PictOpConjointInReverse
 */
public class ComposeConjointInReverse implements IComposer {
	
	private final BufferedImage maskImage ;

	public ComposeConjointInReverse( BufferedImage maskImage ) {
		this.maskImage = maskImage ;
	}
	
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY ) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer() ;
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage() ;
		final int dstStride = surfaceBuffer.getStorageStride() ;		
		
		// This cast needs a DataBufferInt-backed mask raster.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer() ).getData() ;
		final int maskStride = maskImage.getWidth() ;
		
		if( dstClipOnSurface == null ) dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() ) ;
		for( final Box box : dstClipOnSurface ) {
			final int dx1 = box.getX1() ;
			final int dy1 = box.getY1() ;
			final int dx2 = box.getX2() ;
			final int dy2 = box.getY2() ;

			for( int y=dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1 ;
				// The mask is aligned with its origin at (dstX, dstY).
				int maskix = (y-dstY)*maskStride + (dx1-dstX) ;
				for( int x=dx1; x<dx2; x++ ) {
					final int dv = dstRawStorage[dstix] ;
					final int mv = maskRawStorage[maskix] ;
					// Integer.MAX_VALUE stands in for zero alpha to avoid division by zero, and is
					// clamped to 255 on the next line.
					int fbA = (dv&0xFF)==0 ? Integer.MAX_VALUE : 255*255 / (dv&0xFF) ;
					// For a from 1 to 254 the quotient is at least 256, and a = 255 gives 255, so
					// fbA is 255 in every case.
					fbA = (fbA>255) ? 255 : fbA ;
					// With fbA at 255, a = 90 gives (22950 + 127)/255 = 90, and a = 0 gives
					// 127/255 = 0.
					final int da = ((dv&0xFF)*fbA+127)/255 ;					
					dstRawStorage[dstix] = (byte) ((da>255) ? 255 : da) ;

					dstix ++ ;
					maskix ++ ;
				}
			}

		}
	}
}
