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
 * Scales the destination through a per-channel mask with the disjoint in-reverse rule, taking
 * source alpha times the mask as the source alpha. Only the source alpha is read, and the source
 * extent still limits which pixels are written.
 */
public class ComposeDisjointInReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	// Dca = Sca.Fa + Dca.Fb
	// Dc = Sc.Fa + Dc.Fb
	// Da = Sa.Fa + Da.Fb
	// Fa = 0
	// Fb = 1 - Min(1, (1-Sa.Ma)/Da)
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcx, int srcy, int dstx, int dsty ) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = ((int[]) surfaceBuffer.getRawStorage());
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = ((int[]) srcBuffer.getRawStorage());
		int srcStride = srcBuffer.getStorageStride();

		// getData returns a copy of the mask raster. Its rows are taken to be width pixels apart.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is clamped to 0, and the destination origin is moved by the
		// same amount.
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

			// Boxes are cut to the source rectangle in destination space, so pixels outside it
			// keep their value.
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
					
					// Fb = 1 - Min(1, (1-Sa.Ma)/Da)
					int fbDiv = (dv >>> 24);
					// Da 0 makes the ratio infinite, so Fb becomes 0 and the pixel is cleared. For
					// alpha, Ma is 1, so alpha takes Sa alone. Example for red: Da 200, Sa 255 and
					// mask 100 give 197, so Fb is 58.
					int fbA = fbDiv == 0 ? 0x7FFFFFFF : (255 * (255 - (sv >>> 24))) / fbDiv;
					int fbR = fbDiv == 0 ? 0x7FFFFFFF : ((65025 - (sv >>> 24) * (mv >>> 16 & 0xFF)) / fbDiv);
					int fbG = fbDiv == 0 ? 0x7FFFFFFF : ((65025 - (sv >>> 24) * (mv >>> 8 & 0xFF)) / fbDiv);
					int fbB = fbDiv == 0 ? 0x7FFFFFFF : ((65025 - (sv >>> 24) * (mv & 0xFF)) / fbDiv);
					
					fbA = fbA>255?0:255-fbA;
					fbR = fbR>255?0:255-fbR;
					fbG = fbG>255?0:255-fbG;
					fbB = fbB>255?0:255-fbB;
					
					// Dc = Dc.Fb
					int da = (((dv >>> 24) * fbA + 127)/255);
					int dr = (((dv >>> 16 & 0xFF) * fbR + 127)/255);
					int dg = (((dv >>> 8 & 0xFF) * fbG + 127)/255);
					int db = (((dv & 0xFF) * fbB + 127)/255);

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
