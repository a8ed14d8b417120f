/*
 * Composites an opaque source under an ARGB destination. Each colour channel becomes the
 * destination channel plus the source channel scaled by one minus the destination alpha, and the
 * alpha becomes fully opaque. The work is limited to clip boxes cut to the source rectangle mapped
 * into destination space, with negative source origins first shifted onto the destination. Source
 * and destination indices advance together across each row.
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
 *   PictOpAtopReverse
 *   Dest.Format=ARGB
 *   Src.Format=RGB
 *   Src.Repeat=None
 *   Mask=null 
 */
public class ComposeAtopReverse implements IComposer {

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
        
        // A negative source origin is moved to 0 and the destination origin is pushed by the same
        // amount, keeping each source pixel paired with the same destination pixel.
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
            
            // Clipping a box to the mapped source area may leave it empty, in which case the row
            // and column loops do not run.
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
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                
            	for (int x=dx1; x<dx2; x++) {
	                // dest = src*(1.0-da) + dest 
	                int sv = srcRawStorage[srcix];
	                int dv = dstRawStorage[dstix];
                    int fa = 255-(dv>>>24);
                    // Since fa is 255 minus the old alpha, the sum is always 255, so each touched
                    // pixel ends fully opaque.
                    int da = fa + (dv>>>24); if (da>255) da=255;
                    // Destination alpha 64 gives fa 191, and source red 200 over destination red
                    // 50 gives (38200+12750+127)/255 = 200. The clamp matters when a destination
                    // channel exceeds its alpha: red 250 at alpha 0 with source red 200 gives 450,
                    // which is capped to 255.
                    int dr = ((sv&255)*fa + 255*(dv>>>16&255) + 127)/255; if (dr>255) dr=255;
                    int dg = (((sv>>>8)&255)*fa + 255*(dv>>>8&255) + 127)/255; if (dg>255) dg=255;
                    int db = (((sv>>>16)&255)*fa + 255*(dv&255) + 127)/255; if (db>255) db=255;
                    
                    // Save result
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;
                    
            		srcix++;
            		dstix++;
            	}
            }
        }
	}

	
}
