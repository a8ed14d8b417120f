/*
 * Applies an Xor blend of an opaque source onto an A8R8G8B8 destination. Because the source covers
 * fully, the destination keeps no share, and alpha and each colour become source times one minus
 * destination alpha. Source pixels keep red in the low byte, green next and blue in bits 16 to 23.
 * compose resolves both buffers and moves a negative source origin to 0. It then narrows each
 * destination clip box to the mapped source rectangle and overwrites those pixels in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeXor implements IComposer {
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// A null clip stands for the destination drawable's whole extent.
		if ( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is moved to 0 and the destination origin shifted equally,
		// keeping source and destination pixels paired.
		if ( srcX < 0 ) {
			dstX = dstX - srcX;
			srcX = 0;
		}
		if ( srcY < 0 ) {
			dstY = dstY - srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Offset from source to destination coordinates, used both to clamp boxes and to index the
		// source.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		int dx1, dy1, dx2, dy2, dix, srcix;
		
		int sv, dv;
		int fa, da;
		int dr, dg, db;
		for ( Box box : dstClipOnSurface ) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			
			// Boxes are clamped to the mapped source rectangle; an emptied box leaves the pixel
			// loops with nothing to do.
			if ( dx1 < srcX + toDestX ) {
				dx1 = srcX + toDestX;
			}
			
			if ( dy1 < srcY + toDestY ) {
				dy1 = srcY + toDestY;
			}
			
			if ( dx2 > srcX2 + toDestX ) {
				dx2 = srcX2 + toDestX;
			}
			if ( dy2 > srcY2 + toDestY ) {
				dy2 = srcY2 + toDestY;
			}
			
			for ( int y = dy1; y < dy2; y++ ) {
				// Row-major indices with strides in ints; the source column is the destination
				// column minus toDestX.
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dix = y * dstStride + dx1;
				for ( int x = dx1; x < dx2; x++, srcix++, dix++ ) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dix];
					
					// fa is the room left by destination alpha and also becomes the new alpha;
					// dest alpha 0 gives fa 255 and an opaque copy of the source, dest alpha 255
					// gives fa 0 and a pixel of all zeros.
					fa = (0xFF - (dv >>> 24));
					da = fa;
					
					// Destination colour is not used; each source channel is scaled by fa with
					// 0x7F for rounding, so source red 200 with fa 128 gives (25600 + 127) / 255 =
					// 100.
					dr = ( (sv & 0xFF) * fa + 0x7F) / 0xFF;
					dg = ((((sv >>> 8) & 0xFF) * fa) + 0x7F) / 0xFF;
					// Source blue is taken from bits 16 to 23.
					db = ((((sv >>> 16) & 0xFF) * fa) + 0x7F) / 0xFF;
					
					dstRawStorage[dix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;
				}
			}
		}
	}

}
