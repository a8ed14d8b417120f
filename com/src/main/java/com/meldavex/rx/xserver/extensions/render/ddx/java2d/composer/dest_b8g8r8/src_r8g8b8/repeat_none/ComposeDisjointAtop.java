/*
 * Composites a source picture onto a destination picture inside each box of the destination clip
 * region, with both pictures stored as packed int arrays. After the offsets are clamped and the
 * clip is cut to the mapped source rectangle, the weights are fa=255 and fb=0. Each covered
 * destination pixel therefore becomes the source pixel with its red and blue bytes swapped and its
 * top byte zero.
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
 * This class implements the fallback software composer for the PictureOperationDisjointAtop operation. 
 *
 */
public class ComposeDisjointAtop implements IComposer {
	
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
		
		// With no clip, the whole destination drawable's extents are used.
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved onto the destination, e.g. srcY=-2, dstY=5 becomes
		// srcY=0, dstY=7, so source rows above 0 are never read.
		if(srcX < 0){
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Exclusive source edges: surface translation plus drawable width or height.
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

			// Intersects the clip box with the source area in destination space. An empty result
			// leaves dy1>=dy2 or dx1>=dx2, so no pixel is touched.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
				
			for(int y = dy1 ; y < dy2 ; y++){
				// The source row is y-toDestY and the column starts at dx1-toDestX, e.g. toDestY=4
				// and y=9 reads source row 5.
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				for(int x = dx1 ; x < dx2 ; x++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int faDiv = 0xff;
					int fa = 0x00;
					// 0 > 255 is false, so fa = 255-0 = 255.
					fa = (fa > faDiv) ? 0 : (faDiv - fa);
					int fbDiv = 0xff;
					int fb = 0x00;
					// fb stays 0 because 0 is not above 255, so the destination adds nothing to
					// the sum.
					fb = (fb > fbDiv) ? (fbDiv): fb;
					// With srcR=200: (200*255 + 0 + 127)/255 = 51127/255 = 200, so the source
					// channel passes through unchanged.
					int dr = ((((sv >>> 16) & 0xff) * fa + (dv & 0xff) * fb) + 0x7f) / 0xff;
					if (dr > 255) dr = 255;
					int dg = ((((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb) + 0x7f) / 0xff;
					if (dg > 255) dg = 255;
					int db = (((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb) + 0x7f) / 0xff;
					if (db > 255) db = 255;
					// Red is written to the low byte and blue to bits 16-23.
					dstRawStorage[dstix] = db<<16 | dg<<8 | dr;

					srcix++;
					dstix++;
				}
			}
			
		}
	}

}
