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
 * Composites the source, weighted by a per-channel mask, onto the destination with the disjoint
 * atop-reverse rule, taking source alpha times the mask as the source alpha. Every channel is an
 * 8-bit fraction where 255 stands for 1.
 */
public class ComposeDisjointAtopReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	// Dca = Sca.Fa + Dca.Fb
	// Dc = Sc.Fa + Dc.Fb
	// Da = Sa.Fa + Da.Fb
	// Fa = Min(1, (1-Da)/(Sa.Ma))
	// Fb = 1 - Min(1, (1-Sa.Ma)/Da)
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
		
		// getData returns a copy of the mask raster, so the mask is only read here. Its rows are
		// taken to be width pixels apart.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is moved to 0, and the destination origin is shifted by the
		// same amount so the two still line up.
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

		// Adding tinserm1 and tinserm2 to a source position gives its destination position.
		int tinserm1 = dstx-srcx;
		int tinserm2 = dsty-srcy;
		for( Box box : dstClipOnSurface ) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			// Each clip box is cut to the source rectangle mapped into destination space. A box
			// left empty skips its row loops.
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
				int srcix = (y - tinserm2) * srcStride + (x1 - tinserm1);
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
					int faA = faDivA == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivA);
					// A zero Sa*Ma makes (1-Da)/(Sa*Ma) infinite. 0x7FFFFFFF stands for that,
					// and the clamp below turns it into 1. Example: Da 55, Sa 255 and mask 250
					// give 200*65025/63750 = 204.
					int faR = faDivR == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivR);
					int faG = faDivG == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivG);
					int faB = faDivB == 0 ? 0x7FFFFFFF : (((0xFF - (dv >>> 24)) * 65025) / faDivB);
							
					if( faA > 255 ) faA = 255;
					if( faR > 255 ) faR = 255;
					if( faG > 255 ) faG = 255;
					if( faB > 255 ) faB = 255;
					
					int fbDiv = (dv >>> 24);
					// For alpha, Ma is 1, so the numerator is 255*(255-Sa). Da 0 gives Fb 0 on
					// every channel.
					int fbA = fbDiv == 0 ? 0x7FFFFFFF : (255 * (255 - (sv >>> 24))) / fbDiv;
					// Example: Da 200, Sa 255 and mask red 100 give 255*155/200 = 197, so Fb is
					// 255-197 = 58.
					int fbR = fbDiv == 0 ? 0x7FFFFFFF : ((65025 - (sv >>> 24) * (mv >>> 16 & 0xFF)) / fbDiv);
					int fbG = fbDiv == 0 ? 0x7FFFFFFF : ((65025 - (sv >>> 24) * (mv >>> 8 & 0xFF)) / fbDiv);
					int fbB = fbDiv == 0 ? 0x7FFFFFFF : ((65025 - (sv >>> 24) * (mv & 0xFF)) / fbDiv);
					
					fbA = fbA>255?0:255-fbA;
					fbR = fbR>255?0:255-fbR;
					fbG = fbG>255?0:255-fbG;
					fbB = fbB>255?0:255-fbB;

					// Dca = Sca.Fa + Dca.Fb
					int da = (((sv >>> 24) * faA + (dv >>> 24) * fbA + 127)/255);
					if( da > 255 ) da = 255;

					int dr = (((((sv >>> 16 & 0xFF) * (mv >>> 16 & 0xFF) + 127) / 255) * faR + (dv >>> 16 & 0xFF) * fbR + 127)/255);
					if( dr > 255 ) dr = 255;
					
					int dg = (((((sv >>> 8 & 0xFF) * (mv >>> 8 & 0xFF) + 127) / 255) * faG + (dv >>> 8 & 0xFF) * fbG + 127)/255);
					if( dg > 255 ) dg = 255;
					
					int db = (((((sv & 0xFF) * (mv & 0xFF) + 127) / 255) * faB + (dv & 0xFF) * fbB + 127)/255);
					if( db > 255 ) db = 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
