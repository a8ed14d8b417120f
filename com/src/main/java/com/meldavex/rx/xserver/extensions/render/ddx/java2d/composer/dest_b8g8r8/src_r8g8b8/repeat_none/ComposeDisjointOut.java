/*
 * Writes into each destination pixel inside each clip box that overlaps the mapped source
 * rectangle, with both pictures stored as packed int arrays. Offsets are clamped first, and each
 * clip box is cut to the source area. The source weight resolves to fa=0 and the destination is
 * not read, so every covered pixel is set to 0.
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
 * This class implements the fallback software composer for the PictureOperationDisjointOut operation. 
 *
 */
public class ComposeDisjointOut implements IComposer {
	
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
		
		// A null clip covers the destination drawable's full extents.
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Negative source offsets move the destination, e.g. srcX=-2, dstX=8 becomes srcX=0,
		// dstX=10.
		if(srcX < 0){
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0){
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Exclusive source edges: translation plus drawable dimensions.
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

			// Clips the box to the source rectangle shifted by toDestX/toDestY. An empty overlap
			// skips the box.
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
				
			for(int y = dy1 ; y < dy2 ; y++){
				// Example: toDestY=3 and y=3 reads source row 0.
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				for(int x = dx1 ; x < dx2 ; x++){
					int sv = srcRawStorage[srcix];
					int faDiv = 0xff;
					int fa = 0x00;
					// fa stays 0 because 0 > 255 is false.
					fa = (fa > faDiv) ? (faDiv): fa;
					// Each channel is (value*0 + 0x7f)/0xff = 127/255 = 0.
					int dr = (((sv >>> 16) & 0xff) * fa + 0x7f) / 0xff;
					int dg = (((sv >>> 8) & 0xff) * fa + 0x7f) / 0xff;
					int db = ((sv & 0xff) * fa + 0x7f) / 0xff;
					// All three channels are 0 and the top byte is zero, so the stored pixel is 0.
					dstRawStorage[dstix] = db<<16 | dg<<8 | dr;

					
					srcix++;
					dstix++;
				}
			}
			
		}
	}

}
