/*
 * Blends a source picture into a destination picture inside each box of the destination clip
 * region, where both pictures are stored as packed int arrays. Negative source offsets are first
 * folded into the destination offset. The source rectangle is then mapped into destination space
 * and each clip box is cut to it. Each covered pixel is rewritten from per-channel sums weighted
 * by fa and fb. Both weights come out as 0 here, so every covered pixel is set to 0.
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
 * This class implements the fallback software composer for the PictureOperationConjointXor operation. 
 *
 */
public class ComposeConjointXor implements IComposer {
	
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
		
		// A null clip stands for the whole destination drawable, so its full extents are walked.
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Moves the destination by the same amount as the source, e.g. srcX=-3, dstX=10 becomes
		// srcX=0, dstX=13.
		if(srcX < 0){
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Exclusive right and bottom edges of the source in source coordinates: the surface
		// translation plus the drawable size.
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

			// Cuts the box to the source rectangle shifted by toDestX/toDestY. If the box lies
			// outside it, dx1>=dx2 or dy1>=dy2 and the loops below do nothing.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
				
			for(int y = dy1 ; y < dy2 ; y++){
				// Maps a destination pixel back to the source, e.g. toDestX=8 and dx1=12 starts at
				// source column 4 of row y-toDestY.
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				for(int x = dx1 ; x < dx2 ; x++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int faDiv = 0xff;
					int fa = 0xff;
					// fa = 0xff-0xff = 0 and fb works out the same way, so each channel is
					// (0+0+0x7f)/0xff = 0.
					fa = (fa > faDiv) ? 0 : (faDiv - fa);
					int fbDiv = 0xff;
					int fb = 0xff;
					fb = (fb > fbDiv) ? 0 : (fbDiv - fb);
					// Source red is taken from bits 16-23 and destination red from bits 0-7.
					// Adding 0x7f before dividing by 0xff rounds to the nearest value.
					int dr = ((((sv >>> 16) & 0xff) * fa + (dv & 0xff) * fb) + 0x7f) / 0xff;
					if (dr > 255) dr = 255;
					int dg = ((((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb) + 0x7f) / 0xff;
					if (dg > 255) dg = 255;
					int db = (((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb) + 0x7f) / 0xff;
					if (db > 255) db = 255;
					// Packs blue into bits 16-23 and red into bits 0-7, and leaves the top byte
					// zero.
					dstRawStorage[dstix] = db<<16 | dg<<8 | dr;

					srcix++;
					dstix++;
				}
			}
			
		}
	}

}
