/*
 * Writes fully transparent black into each destination pixel that lies both in the clip and in the
 * area the source rectangle maps to. The source's pixels are never read; its width, height and
 * surface translation only bound that area. Negative source origins shift the destination origin,
 * and each clip box is intersected with the mapped source rectangle before its rows are cleared.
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
 *   PictOpClear
 *   Dest.Format=ARGB
 *   Src.Format=RGB
 *   Src.Repeat=None
 *   Mask=null 
 */
public class ComposeClear implements IComposer {
	
    /**
     * Clears the destination pixels covered by the source area and the clip.
     * 
     * @param srcPicture 		Only used for its extents
     * @param dstPicture 		The destination
     * @param dstClipOnSurface 	The destination clip, or null for the whole drawable
     */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
        
        // Shifting a negative source origin to 0 moves the destination origin by the same amount,
        // so srcX = -5 with dstX = 20 clears from destination x 25 onward.
        if (srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }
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
            
            // A box that lies outside the mapped source area is left with dx1 >= dx2 or dy1 >= dy2
            // and clears nothing.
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
                // dstix is the packed index of the box's first column in this row, with dstStride
                // ints per row.
                int dstix = y*dstStride + dx1;
                
            	for (int x=dx1; x<dx2; x++) {
                    // Save result
                    dstRawStorage[dstix] = 0x00000000;
                    
            		dstix++;
            	}
            }
        }
	}

}
