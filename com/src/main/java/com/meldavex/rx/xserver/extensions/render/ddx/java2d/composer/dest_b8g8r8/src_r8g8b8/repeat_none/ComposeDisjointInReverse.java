/*
 * Rewrites each destination pixel inside each clip box, stored as a packed int array, without
 * reading source pixels. The source picture supplies only its translation and size for clipping.
 * The weight resolves to fb=255, so each pixel keeps its three colour bytes and its top byte
 * becomes zero.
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
 * This class implements the fallback software implementation of the PictureOperationDisjointInReverse operation
 *
 */
public class ComposeDisjointInReverse implements IComposer {
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		// IMPORTANT: the dst surface storage *must* be a packed integer array!!
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// Without a clip, the whole destination drawable is processed.
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clamps source offsets at zero and shifts the destination to match, e.g. srcX=-5, dstX=2
		// becomes srcX=0, dstX=7.
		if(srcX < 0){
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// The source bounds still limit which destination pixels are touched, even though source
		// pixels are never read.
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

			// Cuts the box to the source rectangle in destination space. If they don't overlap,
			// the bounds cross and nothing runs.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
				
			for(int y = dy1 ; y < dy2 ; y++){
				int dstix = (y * dstStride) + dx1;
				for(int x = dx1 ; x < dx2 ; x++){
					int dv = dstRawStorage[dstix];
					int fbDiv = 0xff;
					int fb = 0x00;
					// fb = 255-0 = 255 because 0 > 255 is false.
					fb = (fb > fbDiv) ? 0 : (fbDiv - fb);
					// Channel 90 gives (90*255+127)/255 = 23077/255 = 90, so values are unchanged.
					int dr = (((dv & 0xff) * fb) + 0x7f) / 0xff;
					int dg = ((((dv >>> 8) & 0xff) * fb) + 0x7f) / 0xff;
					int db = ((((dv >>> 16) & 0xff) * fb) + 0x7f) / 0xff;
					// Bytes go back to the positions they were read from, which clears only bits
					// 24-31.
					dstRawStorage[dstix] = db<<16 | dg<<8 | dr;
					
					dstix++;
				}
			}
			
		}
	}

}
