/*
 * Sets the alpha byte of destination pixels to 255 while leaving their colour alone, across the
 * clip cut to the area the source rectangle would cover. No source pixels are read; the source
 * picture only supplies its size and surface translation to bound the area. Negative source
 * origins shift the destination, and each clip box is intersected with the mapped source
 * rectangle.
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
 *   Dest.Format=ARGB
 *   Src.Format=RGB
 *   Src.Repeat=None
 *   Mask=null 
 */
public class ComposeAlphaCopy implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
        
        // Moving a negative source origin to 0 shifts the destination origin by the same amount,
        // which trims the covered area to where the source actually exists.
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
            
            if (dx1<srcX+toDestX) {
            	dx1=srcX+toDestX;
            }
            if (dy1<srcY+toDestY) {
            	dy1=srcY+toDestY;
            }
            if (dx2>srcX2+toDestX) {
            	dx2=srcX2+toDestX;
            }
            // A box entirely outside the source area is left with an empty range, so its loops
            // skip it.
            if (dy2>srcY2+toDestY) {
            	dy2=srcY2+toDestY;
            }
            
            for (int y=dy1; y<dy2; y++) {
                int dstix = y*dstStride + dx1;
                
            	for (int x=dx1; x<dx2; x++) {
	                int dv = dstRawStorage[dstix];
                    // The three colour bytes are split out unchanged, so 0x40112233, for example,
                    // is written back as 0xFF112233.
                    int dr = (dv>>>16&255);
                    int dg = (dv>>>8&255);
                    int db = (dv&255);
                    
                    // Save result, keeping the destination color and making it fully opaque
                    dstRawStorage[dstix] = (255<<24) | (dr<<16) | (dg<<8) | db;
                    
            		dstix++;
            	}
            }
        }
    }

}
