/*
 * Composites an opaque source onto an ARGB destination so that the destination keeps its own alpha
 * and its colour becomes the source colour scaled by that alpha. Negative source origins are moved
 * onto the destination, and each clip box is cut to the source rectangle mapped into destination
 * space. Source and destination indices then step together along each row. The source is read in
 * B8G8R8 order, so red comes from its low byte and blue from bits 16 to 23.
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

/**
 * Optimized compose method for:
 *   PictOpAtop
 *   Dest.Format=ARGB
 *   Src.Format=RGB
 *   Src.Repeat=None
 *   Mask=null 
 */
public class ComposeAtop implements IComposer {
	
    /**
     * @param srcPicture 		The source
     * @param dstPicture 		The destination
     * @param dstClipOnSurface 	The destination clip, or null for the whole drawable
     */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
        
        if (srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }
        // srcX2 and srcY2 are the exclusive far edges of the source area, shifted by the
        // translation PictureComposeJ2D reports for the source picture.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Each box is narrowed to the source rectangle in destination coordinates, and a box
            // that does not meet it ends with an empty range and is skipped.
            if (dx1<srcX+toDestX) {
            	dx1=srcX+toDestX;
            }
            if (dy1<srcY+toDestY) {
            	dy1=srcY+toDestY;
            }
            if (dx2>srcX2+toDestX) {
            	dx2=srcX2+toDestX;
            }
            if (dy2>srcY2+toDestY) {
            	dy2=srcY2+toDestY;
            }
            
            for (int y=dy1; y<dy2; y++) {
                // Subtracting toDestX and toDestY turns the destination position back into the
                // matching source position.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                
            	for (int x=dx1; x<dx2; x++) {
	                // dest = src*da (the source is opaque, so the destination contributes nothing)
	                int sv = srcRawStorage[srcix];
	                int dv = dstRawStorage[dstix];
                    int fa = dv>>>24;
                    int da = fa;
                    // Adding 127 rounds the division by 255, so source red 200 under destination
                    // alpha 128 gives (25600+127)/255 = 100. No clamp is needed, because even
                    // 255*255+127 divides to 255.
                    int dr = ((sv&255)*fa + 127)/255;
                    int dg = (((sv>>>8)&255)*fa + 127)/255;
                    int db = (((sv>>>16)&255)*fa + 127)/255;
                    
                    // Save result
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                    
            		srcix++;
            		dstix++;
            	}
            }
        }
	}

	
}
