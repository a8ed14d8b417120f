/*
 * Replaces each destination alpha byte with the source alpha scaled by a factor that falls as the
 * existing destination coverage rises. The destination value enters only through that factor, and
 * the sum has no destination term. compose prepares the arrays, clips each region box to the
 * translated source rectangle, and walks the remaining pixels row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointIn implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		// The stride is in bytes, one per destination pixel, matching the y*dstStride+dx1 row
		// start below.
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if( dstClipOnSurface == null ) {
			// A null clip means the whole drawable extents are composited, still trimmed to the
			// source below.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) { 
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		 
		int toDestX = dstX - srcX;
		// toDestY maps a source row to a destination row. For example, srcY=4 and dstY=20 make it
		// 16, so source row 4 feeds destination row 20.
		int toDestY = dstY - srcY;
		

		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
	
			// Clip the box to the source bounds translated to the destination.
			if(dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			
			if(dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			if(dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
	
			if(dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			for(int y=dy1;y<dy2;y++) {
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX); 
				int dstix = y*dstStride+dx1;
				int maskix = (y-dstY)*maskStride+(dx1-dstX);				
				
				for( int x=dx1;x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
				// Source factor derived from the inverse destination alpha and the source alpha.
				int faDivA = (sv>>>24);
				// A zero source alpha takes MAX_VALUE, so faA becomes 0 and da is 0.
				int faA = faDivA == 0 ? Integer.MAX_VALUE : (0xFF*(0xFF - (dv & 0xFF)))/faDivA;
				// The inner value is 255 * (255 - dv) / sa: 0 above 255, else faA is 255 minus it.
  				faA = faA > 0xFF ? 0x00 : (0xFF-faA);
				
				// sa*faA is at most 65025, so da stays in 0..255 and needs no clamp. Example:
				// sa=200 and dv=100 give faA=58 and da=(11600 + 127)/255 = 45.
				int da = ((sv>>>24)*faA + 127)/0xFF;
	
				dstRawStorage[dstix] = (byte)da;
				maskix++;
				dstix++;
				srcix++;
				}
			}
		}
	}

}
