/*
 * Overwrites each alpha byte of an 8-bit destination in place across the clip boxes, which fall
 * back to the drawable extent when the region is null. For every stored alpha a, the factors come
 * out as 255 - a and 255. The sum 255*(255-a) + a*255 is therefore always 65025, and every
 * processed pixel becomes 255.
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
 * Operator: PictOpConjointAtopReverse
 */
public class ComposeConjointAtopReverse implements IComposer {
	
	private final BufferedImage maskImage ;

	public ComposeConjointAtopReverse( BufferedImage maskImage ) {
		this.maskImage = maskImage ;
	}
	
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY ) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer() ;
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage() ;
		final int dstStride = surfaceBuffer.getStorageStride() ;		
		
		// Requires a DataBufferInt-backed mask raster.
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
				// The mask origin sits at (dstX, dstY) in destination space.
				int maskix = (y-dstY)*maskStride + (dx1-dstX) ;
				for( int x=dx1; x<dx2; x++ ) {
					final int dv = dstRawStorage[dstix] ;
					final int mv = maskRawStorage[maskix] ;
					final int faDivA = 255 ;
					int faA = 255*(dv&0xFF)/faDivA ;					
					// faA is a here, so this gives 255 - a; a = 60 gives 195.
					faA = (faA>255) ? 0 : (255 - faA) ;
					// Zero alpha maps to Integer.MAX_VALUE to avoid dividing by zero; it and every
					// quotient above 255 then clamp to 255.
					int fbA = (dv&0xFF)==0 ? Integer.MAX_VALUE : 255*faDivA / (dv&0xFF) ;
					// Only a = 255 yields exactly 255 (65025/255), which is kept, so fbA ends at
					// 255 in all cases.
					fbA = (fbA>0xFF) ? 255 : fbA ;
					// a = 60: 255*195 + 60*255 + 127 = 65152, and 65152/255 is 255.
					final int da = (255*faA + (dv&0xFF)*fbA+127)/255 ;
					dstRawStorage[dstix] = (byte) ((da>255) ? 255 : da) ;

					dstix ++ ;
					maskix ++ ;
				}
			}

		}
	}
}
