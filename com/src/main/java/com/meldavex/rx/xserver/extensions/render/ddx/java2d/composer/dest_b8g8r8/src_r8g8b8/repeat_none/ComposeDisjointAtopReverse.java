/*
 * Composites a source picture onto a destination picture inside each box of the destination clip
 * region, with both pictures stored as packed int arrays. Offsets are clamped and each clip box is
 * cut to the source rectangle mapped into destination space. The weights then resolve to fa=0 and
 * fb=255, so each covered pixel keeps its three colour bytes in place. The source pixel is read
 * but adds nothing, and the top byte of each written pixel becomes zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

/**
 * This class implements the fallback software composer for the PictureOperationDisjointAtopReverse operation. 
 *
 */
public class ComposeDisjointAtopReverse implements IComposer {
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		// IMPORTANT: the dst surface storage *must* be a packed integer array and also the src storage!!
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// A null clip means the full destination drawable.
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Folds a negative source offset into the destination, e.g. srcX=-4, dstX=0 becomes
		// srcX=0, dstX=4.
		if(srcX < 0){
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Right and bottom source edges, exclusive, taken as surface translation plus drawable
		// size.
		int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
		int srcY2 = translation.y + srcPicture.getDrawable().getHeight();
		
		//translate the destination point to source coord so srcX,srcY plus any
		//translation on the surface will align with dstX,dstY
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		
		
		Iterator<Box> iterator = dstClipOnSurface.iterator();
		while(iterator.hasNext()){
			Box box = iterator.next();
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Clamps the box to the source area offset by toDestX/toDestY. If nothing is left, the
			// loop bounds cross and the box is skipped.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
				
			for(int y = dy1 ; y < dy2 ; y++){
				// Example: toDestX=-2, dx1=3 starts reading at source column 5.
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				for(int x = dx1 ; x < dx2 ; x++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int faDiv = 0xff;
					int fa = 0x00;
					// fa stays 0 because 0 > 255 is false.
					fa = (fa > faDiv) ? (faDiv): fa;
					int fbDiv = 0xff;
					int fb = 0x00;
					// fb = 255-0 = 255.
					fb = (fb > fbDiv) ? 0 : (fbDiv - fb);
					// With a destination channel of 90: (0 + 90*255 + 127)/255 = 23077/255 = 90,
					// so each channel keeps its value.
					int dr = ((((sv >>> 16) & 0xff) * fa + (dv & 0xff) * fb) + 0x7f) / 0xff;
					if (dr > 255) dr = 255;
					int dg = ((((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb) + 0x7f) / 0xff;
					if (dg > 255) dg = 255;
					int db = (((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb) + 0x7f) / 0xff;
					if (db > 255) db = 255;
					// The byte positions match where each channel was read from dv, so only the
					// top byte changes, to zero.
					dstRawStorage[dstix] = db<<16 | dg<<8 | dr;

					srcix++;
					dstix++;
				}
			}
			
		}
	}

}
