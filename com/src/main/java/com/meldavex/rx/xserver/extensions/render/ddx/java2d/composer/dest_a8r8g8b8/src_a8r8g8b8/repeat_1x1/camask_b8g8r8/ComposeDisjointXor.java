package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Combines a single repeating a8r8g8b8 source pixel with the destination using mask-derived
 * factors on both sides, writing in place inside the clip.
 */
public class ComposeDisjointXor implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointXor( BufferedImage maskImage ) {
		this.maskImage = maskImage;
	}

	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY ) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = ( int[] ) srcBuffer.getRawStorage();
		// the source is a 1x1 repeat, so a single pixel covers everything
		int srcPixel = srcRawStorage[0];

		// getData() copies the mask; the cast needs an int-backed image, and the stride assumes
		// packed rows.
		int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		int maskStride = maskImage.getWidth();


		if ( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		for ( Box box : dstClipOnSurface ) {
			int boxX1 = box.getX1();
			int boxY1 = box.getY1();
			int boxX2 = box.getX2();
			int boxY2 = box.getY2();

			for ( int y = boxY1; y < boxY2; y++ ) {
				int dstIndex = ( y * dstStride ) + boxX1;
				// Mask pixel (0,0) sits at destination (dstX, dstY); clip boxes must lie inside
				// the mask there.
				int maskIndex = ( ( y - dstY ) * maskStride ) + ( boxX1 - dstX );
				for ( int x = boxX1; x < boxX2; x++, dstIndex++, maskIndex++ ) {
					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					int faa = 255;

					int mr, mg, mb;
					mr = ( maskPixel & 0xff );
					mg = ( ( maskPixel >>> 8 ) & 0xff );
					mb = ( ( maskPixel >>> 16 ) & 0xff );

					// Fa per channel: (255 - dst alpha) divided by source alpha times the mask
					// component; a zero divisor saturates the factor to 255
					int far = ( ( srcPixel >>> 24 ) == 0 ? 0x7fffffff : ( ( 255 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( srcPixel >>> 24 ) ) );
					// far divides by the source alpha. fab, fag and fam feed red, green and blue and
					// divide by the source alpha times mr, mg, mb: source alpha 255, dst alpha 128
					// and mask r 200 give 161.
					int fab = ( ( srcPixel >>> 24 ) * mr == 0 ? 0x7fffffff : ( ( 65025 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( ( srcPixel >>> 24 ) * mr ) ) );
					int fag = ( ( srcPixel >>> 24 ) * mg == 0 ? 0x7fffffff : ( ( 65025 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( ( srcPixel >>> 24 ) * mg ) ) );
					int fam = ( ( srcPixel >>> 24 ) * mb == 0 ? 0x7fffffff : ( ( 65025 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( ( srcPixel >>> 24 ) * mb ) ) );

					if ( far > 0xff ) {
						far = 0xff;
					}
					if ( fab > 0xff ) {
						fab = 0xff;
					}
					if ( fag > 0xff ) {
						fag = 0xff;
					}
					if ( fam > 0xff ) {
						fam = 0xff;
					}

					// Fb per channel: (255 - source alpha * mask component) divided by dst alpha;
					// a zero dst alpha saturates the factor to 255
					int fb, fbr, fbg, fbb;
					// fb divides 255 minus the source alpha by dst alpha; the colour factors divide
					// 255 minus the source alpha times the mask byte by dst alpha.
					int div = ( dstPixel >>> 24 );
					if ( div == 0 ) {
						fb = 0x7fffffff;
						fbr = 0x7fffffff;
						fbg = 0x7fffffff;
						fbb = 0x7fffffff;
					} else {
						fb = ( 255 * ( 255 - ( srcPixel >>> 24 ) ) ) / div;
						fbr = ( ( 65025 - ( srcPixel >>> 24 ) * mr ) / div );
						fbg = ( ( 65025 - ( srcPixel >>> 24 ) * mg ) / div );
						fbb = ( ( 65025 - ( srcPixel >>> 24 ) * mb ) / div );
					}

					// Every factor must be clamped before the products below, or the sentinel
					// would overflow int.
					if ( fb > 0xff ) {
						fb = 0xff;
					}
					if ( fbr > 0xff ) {
						fbr = 0xff;
					}
					if ( fbg > 0xff ) {
						fbg = 0xff;
					}
					if ( fbb > 0xff ) {
						fbb = 0xff;
					}

					// result = src * Fa + dst * Fb, clamped to 255
					int a0 = ( ( ( ( srcPixel >>> 24 ) * far ) + ( ( dstPixel >>> 24 ) * fb ) + 127 ) / 255 );
					// Each channel sums two products of up to 255*255, so the quotient can pass
					// 255 and is clamped.
					if ( a0 > 0xff ) {
						a0 = 0xff;
					}
					int r0 = ( ( ( ( ( ( ( srcPixel >>> 16 ) & 0xff ) * mr + 127 ) / 255 ) * fab ) + ( ( ( dstPixel >>> 16 ) & 0xff ) * fbr ) + 127 ) / 255 );
					if ( r0 > 0xff ) {
						r0 = 0xff;
					}
					int g0 = ( ( ( ( ( ( ( srcPixel >>> 8 ) & 0xff ) * mg + 127 ) / 255 ) * fag ) + ( ( ( dstPixel >>> 8 ) & 0xff ) * fbg ) + 127 ) / 255 );
					if ( g0 > 0xff ) {
						g0 = 0xff;
					}
					int b0 = ( ( ( ( ( ( srcPixel & 0xff ) * mb + 127 ) / 255 ) * fam ) + ( ( dstPixel & 0xff ) * fbb ) + 127 ) / 255 );
					if ( b0 > 0xff ) {
						b0 = 0xff;
					}

					// All four values are clamped to 0..255 above, so the shifts cannot overlap.
					dstRawStorage[dstIndex] = ( ( a0 << 24 ) | ( r0 << 16 ) | ( g0 << 8 ) | b0 );

				}
			}
		}

	}


}
