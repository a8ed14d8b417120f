package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composites the source, weighted by a per-channel mask, with the disjoint in rule, taking source
 * alpha times the mask as the source alpha. Fb is 0, so the old destination only matters through
 * Da.
 */
public class ComposeDisjointIn implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	// Dca = Sca.Fa + Dca.Fb
	// Dc = Sc.Fa + Dc.Fb
	// Da = Sa.Fa + Da.Fb
	// Fa = 1 - Min(1, (1-Da)/(Sa.Ma))
	// Fb = 0
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcx, int srcy, int dstx, int dsty ) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = ((int[]) surfaceBuffer.getRawStorage());
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = ((int[]) srcBuffer.getRawStorage());
		int srcStride = srcBuffer.getStorageStride();
		
		// getData returns a copy of the mask raster, so the mask is only read. Its rows are taken
		// to be width pixels apart.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is clamped to 0, and the destination origin moves with it to
		// keep the alignment.
		if( srcx < 0 ) {
			dstx -= srcx;
			srcx = 0;
		}
		if( srcy < 0 ) {
			dsty -= srcy;
			srcy = 0;
		}
		
		// Unfortunately, we can't have pictures being larger than their drawables :(
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int tinserm1 = dstx-srcx;
		int tinserm2 = dsty-srcy;
		for( Box box : dstClipOnSurface ) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			// Clip boxes are cut to the source rectangle mapped into destination space. Boxes left
			// empty draw nothing.
			if( x1 < srcx + tinserm1 ) {
				x1 = srcx + tinserm1;
			}
			if( y1 < srcy + tinserm2 ) {
				y1 = srcy + tinserm2;
			}
			if( x2 > srcX2 + tinserm1 ) {
				x2 = srcX2 + tinserm1;
			}
			if( y2 > srcY2 + tinserm2 ) {
				y2 = srcY2 + tinserm2;
			}
			
			for( int y=y1;y<y2;y++ ) {
				int srcix = (y-tinserm2) * srcStride + (x1 - tinserm1);
				int dstix = y*dstStride + x1;
				int maskix = (y - dsty) * maskStride + (x1 - dstx);
				
				for( int x=x1;x<x2;x++,srcix++,dstix++,maskix++ ) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA = 0xFF * (sv >>> 24);
					int faDivR = (sv >>> 24) * (0xFF & (mv >>> 16));
					int faDivG = (sv >>> 24) * (0xFF & (mv >>> 8));
					int faDivB = (sv >>> 24) * (0xFF & (mv));
					
					// Fa = 1 - Min((1-Da)/(Sa.Ca), 1)
					// A zero divisor yields 0x7FFFFFFF, which the next step maps to Fa 0.
					int faA = faDivA == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivA);
					int faR = faDivR == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivR);
					int faG = faDivG == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivG);
					int faB = faDivB == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivB);
							
					// A value over 255 means the Min is 1, so Fa is 0. Example: with Da 55 and
					// Sa 255, mask 100 gives 510 and Fa 0, while mask 250 gives 204 and Fa 51.
					faA = faA>255?0:255-faA;
					faR = faR>255?0:255-faR;
					faG = faG>255?0:255-faG;
					faB = faB>255?0:255-faB;
					
					// Dc = Sc.Mc.Fa
					int da = (((sv >>> 24) * faA + 127)/255);
					int dr = (((((sv >>> 16 & 0xFF) * (mv >>> 16 & 0xFF) + 127) / 255) * faR + 127)/255);
					int dg = (((((sv >>> 8 & 0xFF) * (mv >>> 8 & 0xFF) + 127) / 255) * faG + 127)/255);
					int db = (((((sv & 0xFF) * (mv & 0xFF) + 127) / 255) * faB + 127)/255);

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
