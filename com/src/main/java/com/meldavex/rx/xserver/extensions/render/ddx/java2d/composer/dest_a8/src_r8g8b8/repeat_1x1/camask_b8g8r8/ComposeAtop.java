/*
 * Rewrites each alpha byte of an 8-bit destination in place, box by box over the clip region, or
 * over the drawable extent when the clip is null. The blend uses factors a and 0, where a is the
 * stored alpha, so the rounded result (255*a+127)/255 is a again. Row indexes for the destination
 * and the int mask advance in step.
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
 * Operator: PictOpAtop
 */
public class ComposeAtop implements IComposer {
	
	/**
	 * Mask pixels are read as packed ints, so this image's raster must be backed by a
	 * DataBufferInt or the cast in compose fails.
	 */
	private final BufferedImage maskImage ;

	public ComposeAtop( BufferedImage maskImage ) {
		this.maskImage = maskImage ;
	}
	
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY ) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer() ;
		// The surface must store its pixels as a byte array, one byte per pixel, or this cast
		// throws.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage() ;
		final int dstStride = surfaceBuffer.getStorageStride() ;		
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer() ).getData() ;
		final int maskStride = maskImage.getWidth() ;
		
		// With no clip given, a region covering the drawable extents is built so that every pixel
		// is processed.
		if( dstClipOnSurface == null ) dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() ) ;
		for( final Box box : dstClipOnSurface ) {
			final int dx1 = box.getX1() ;
			final int dy1 = box.getY1() ;
			final int dx2 = box.getX2() ;
			final int dy2 = box.getY2() ;

			for( int y=dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1 ;
				// Destination point (dstX, dstY) lines up with mask pixel (0,0), so each clip box
				// must lie inside the mask placed there or this index leaves the array.
				int maskix = (y-dstY)*maskStride + (dx1-dstX) ;
				for( int x=dx1; x<dx2; x++ ) {
					final int dv = dstRawStorage[dstix] ;
					final int mv = maskRawStorage[maskix] ;
					final int fa = dv&0xFF ;
					final int fbA = 0 ;
					// Adding 127 rounds to nearest: a = 100 gives (25500 + 127)/255 = 100, and a =
					// 255 gives 65152/255 = 255.
					final int da = (255*fa + (dv&0xFF)*fbA+127)/255 ;
					// Values 128..255 are stored as negative bytes; the & 0xFF on read restores
					// them.
					dstRawStorage[dstix] = (byte) ((da>255) ? 255 : da) ;

					dstix ++ ;
					maskix ++ ;
				}
			}

		}
	}
}
