/*
 * Recomputes, in place, each alpha byte of an 8-bit destination over the clip boxes, or over the
 * whole drawable when no clip is passed. The per-pixel value is the source factor 255*a/255, which
 * is exactly the stored alpha a. Each processed byte is therefore written back with the value it
 * held.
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
 * Operator: PictOpConjointIn
 */
public class ComposeConjointIn implements IComposer {
	
	private final BufferedImage maskImage ;

	public ComposeConjointIn( BufferedImage maskImage ) {
		this.maskImage = maskImage ;
	}
	
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY ) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer() ;
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage() ;
		final int dstStride = surfaceBuffer.getStorageStride() ;		
		
		// The mask raster must be backed by a DataBufferInt.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer() ).getData() ;
		final int maskStride = maskImage.getWidth() ;
		
		// A null clip becomes a region over the drawable extents.
		if( dstClipOnSurface == null ) dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() ) ;
		for( final Box box : dstClipOnSurface ) {
			final int dx1 = box.getX1() ;
			final int dy1 = box.getY1() ;
			final int dx2 = box.getX2() ;
			final int dy2 = box.getY2() ;

			for( int y=dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1 ;
				// Mask pixel (0,0) sits under (dstX, dstY), so clip boxes must fall within the
				// mask placed there.
				int maskix = (y-dstY)*maskStride + (dx1-dstX) ;
				for( int x=dx1; x<dx2; x++ ) {
					final int dv = dstRawStorage[dstix] ;
					final int mv = maskRawStorage[maskix] ;
					final int faDivA = 255 ;
					// 255*a divides by 255 exactly, so no rounding term is needed: a = 77 gives
					// 19635/255 = 77.
					int faA = 255*(dv&0xFF)/faDivA ;
					faA = (faA>255) ? 255 : faA ;
					int da = faA ;
					// Values 128..255 land as negative bytes and are read back with & 0xFF.
					dstRawStorage[dstix] = (byte) ((da>255) ? 255 : da) ;

					dstix ++ ;
					maskix ++ ;
				}
			}

		}
	}
}
