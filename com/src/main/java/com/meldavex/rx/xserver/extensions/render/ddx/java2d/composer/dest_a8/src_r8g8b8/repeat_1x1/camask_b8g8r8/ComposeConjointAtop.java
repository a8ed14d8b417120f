/*
 * Recomputes each alpha byte of an 8-bit destination in place over the clip boxes, or over the
 * drawable extent when no clip is given. The source factor works out to the stored alpha a. The
 * destination factor 255 - 65025/a collapses to 0 for every a, so each pixel is written back as
 * (255*a+127)/255 = a.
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
 * Operator: PictOpConjointAtop
 */
public class ComposeConjointAtop implements IComposer {
	
	private final BufferedImage maskImage ;

	public ComposeConjointAtop( BufferedImage maskImage ) {
		this.maskImage = maskImage ;
	}
	
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY ) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer() ;
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage() ;
		final int dstStride = surfaceBuffer.getStorageStride() ;		
		
		// The mask raster must use a DataBufferInt for this cast to succeed.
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
				// Mask pixel (0,0) sits under destination point (dstX, dstY).
				int maskix = (y-dstY)*maskStride + (dx1-dstX) ;
				for( int x=dx1; x<dx2; x++ ) {
					final int dv = dstRawStorage[dstix] ;
					final int mv = maskRawStorage[maskix] ;
					final int faDivA = 255 ;
					int faA = 255*(dv&0xFF)/faDivA ;
					// 255*a/255 is exactly a and never above 255, so this clamp keeps it.
					faA = (faA>255) ? 255 : faA ;
					// Zero alpha gets Integer.MAX_VALUE instead of a division by zero, which sends
					// it through the >255 branch below; a = 128 gives 65025/128 = 508.
					int fbA = (dv&0xFF)==0 ? Integer.MAX_VALUE : 255*faDivA / (dv&0xFF) ;
					// Any quotient above 255 yields 0, and the only quotient not above it is 255
					// at a = 255, which also yields 0 (254 already gives 256).
					fbA = (fbA>0xFF) ? 0 : (0xFF - fbA) ;
					final int da = (255*faA + (dv&0xFF)*fbA+127)/255 ;
					dstRawStorage[dstix] = (byte) ((da>255) ? 255 : da) ;

					dstix ++ ;
					maskix ++ ;
				}
			}

		}
	}
}
