/*
 * Zeroes every 32-bit destination pixel inside the clip that also lies within the source rectangle
 * placed at the destination origin. The source picture contributes only its width, height and
 * surface translation, so its pixel storage is never fetched. Clip boxes are narrowed the same way
 * as in the pixel-blending composers before each row is filled.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeClear implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // Drawable behind the DST PICTURE
        IDDXDrawable dstJ2DDrawable = dstPicture.getDrawable().getDDXDrawable();
        
        // Destination Image Array from the DST PICTURE
        ISurfaceBuffer dstBuffer = dstJ2DDrawable.getBuffer();
        int[] dst = (int[]) dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();
        
        // If no clip is set, treat the destination as the clip.
        if( dstClipOnSurface == null ) {
        	dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // Clamp negative source origins, moving the destination origin to match
        if (srcX < 0) {
        	// Shifting dstX by the same amount keeps the cleared area aligned: srcX -4 with dstX 6
        	// gives srcX 0 and dstX 10.
        	dstX -= srcX;
        	srcX = 0;
        }
        if (srcY < 0) {
        	dstY -= srcY;
        	srcY = 0;
        }
        
		// Source extents on the surface, including its translation
		Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcExtentRight  = srcPicture.getDrawable().getWidth() + surfaceTranslation.x;
		int srcExtentBottom = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

  		// Compose 
		int deltaX = dstX - srcX;
		int deltaY = dstY - srcY;
  		for (Box box : dstClipOnSurface) {
  			int x1 = box.getX1();
  			int y1 = box.getY1();
  			int x2 = box.getX2();
  			int y2 = box.getY2();

			// Constrain to draw extent..
			if (x1 < srcX + deltaX) x1 = srcX + deltaX;
			if (y1 < srcY + deltaY) y1 = srcY + deltaY;
			// With a 16-wide source, translation x 2, srcX 0 and dstX 10, srcExtentRight is 18 and
			// deltaX is 10. Columns therefore run from 10 up to but not including 28.
			if (x2 > srcExtentRight + deltaX) x2 = srcExtentRight + deltaX;
			if (y2 > srcExtentBottom + deltaY) y2 = srcExtentBottom + deltaY;

		    for( int y = y1; y < y2; y++  ) {
                // dstStride counts ints, so dix is the index of pixel (x1, y).
                int dix = y*dstStride+x1;                     // Target = DST Picture
  
                for( int x = x1; x < x2; x++  ) {
                	// One store of 0 clears the three colour bytes and the top byte together.
                	dst[dix] = 0x00000000;
                    dix += 1;
                }
            }
        }
    }

}
