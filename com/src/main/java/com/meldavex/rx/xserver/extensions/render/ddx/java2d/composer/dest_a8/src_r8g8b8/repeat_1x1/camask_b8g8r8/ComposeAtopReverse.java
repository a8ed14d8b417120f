/*
 * Overwrites each alpha byte of an 8-bit destination in place across the clip boxes, which default
 * to the full drawable extent. With factors 255 - a and 255, the two products always sum to 65025,
 * so every processed pixel ends at 255 whatever it held.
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
 * Operator: PictOpAtopReverse
 */
public class ComposeAtopReverse implements IComposer {
	
	/**
	 * Must be backed by a DataBufferInt, because compose casts its data buffer to read packed int
	 * pixels.
	 */
	private final BufferedImage maskImage ;

	public ComposeAtopReverse( BufferedImage maskImage ) {
		this.maskImage = maskImage ;
	}
	
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY ) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer() ;
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage() ;
		// The stride counts bytes per row, so row y starts at y*dstStride.
		final int dstStride = surfaceBuffer.getStorageStride() ;		
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer() ).getData() ;
		final int maskStride = maskImage.getWidth() ;
		
		// A null clip is replaced by a region over the drawable extents.
		if( dstClipOnSurface == null ) dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() ) ;
		for( final Box box : dstClipOnSurface ) {
			final int dx1 = box.getX1() ;
			final int dy1 = box.getY1() ;
			final int dx2 = box.getX2() ;
			final int dy2 = box.getY2() ;

			for( int y=dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1 ;
				// The mask is offset so that (dstX, dstY) meets its origin; clip boxes outside
				// that placement would index out of range.
				int maskix = (y-dstY)*maskStride + (dx1-dstX) ;
				for( int x=dx1; x<dx2; x++ ) {
					// dv holds a sign-extended byte, hence the & 0xFF wherever it is used.
					final int dv = dstRawStorage[dstix] ;
					final int mv = maskRawStorage[maskix] ;
					final int fa = 255 - (dv&0xFF) ;
					final int fbA = 255 ;
					// Worked case a = 40: 255*215 + 40*255 + 127 = 65152, and 65152/255 = 255.
					final int da = (255*fa + (dv&0xFF)*fbA+127)/255 ;
					dstRawStorage[dstix] = (byte) ((da>255) ? 255 : da) ;

					dstix ++ ;
					maskix ++ ;
				}
			}

		}
	}
}
