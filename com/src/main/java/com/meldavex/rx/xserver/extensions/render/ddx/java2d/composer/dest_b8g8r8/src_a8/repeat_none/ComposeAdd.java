/*
 * Walks every box of the destination clip, narrowed to the rectangle the source would cover at the
 * destination origin, and rewrites each 32-bit destination pixel there from its own three low
 * bytes. Red, green and blue keep their values and the byte above them becomes zero. The source
 * picture supplies only its size and surface translation; its pixels are never read.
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

public class ComposeAdd implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // Destination Image Array from the DST PICTURE
        IDDXDrawable dstJ2DDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstBuffer = dstJ2DDrawable.getBuffer();
        int[] dst = (int[]) dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();
        
        // If no clip is set, treat the destination as the clip.
        if( dstClipOnSurface == null ) {
        	dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        
        // Clamp negative source origins, moving the destination origin to match
        if (srcX < 0) {
        	// Example: srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so the columns left of the
        	// source are dropped and the rest stay aligned.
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
        // srcX + deltaX equals dstX, so the lower clamps below start at the destination origin.
        int deltaY = dstY - srcY;
        for( Box box : dstClipOnSurface) {
        	int x1 = box.getX1();
            int y1 = box.getY1();
        	int x2 = box.getX2();
            int y2 = box.getY2();
            
            // Constrain to draw extent..
            if( x1 < srcX + deltaX        ) x1 = srcX + deltaX;
            if( y1 < srcY + deltaY        ) y1 = srcY + deltaY;
            // The upper bounds are the source extents shifted by the same offset: width 20,
            // translation 0 and dstX 13 allow columns 13 up to but not including 33. A box left
            // with x1 >= x2 or y1 >= y2 draws nothing.
            if( x2 > srcExtentRight  + deltaX  ) x2 = srcExtentRight  + deltaX; 
            if( y2 > srcExtentBottom + deltaY ) y2 = srcExtentBottom + deltaY;
            
            for( int y = y1; y < y2; y++  ) {
                // dstStride counts ints per row, so this is the array index of pixel (x1, y).
                int dix = y * dstStride + x1; 
                for( int x = x1; x < x2; x++  ) {
                    int dstVal = dst[dix];

                    // Split the destination pixel into its channels
                	int dstR = ((dstVal    ) & 0x000000FF   );
                	int dstG = ((dstVal>>> 8) & 0x000000FF   );
                	int dstB = ((dstVal>>>16) & 0x000000FF   );

                	// Write back the RGB channels; the top byte is cleared
                    dstVal = ((dstB<<16) | (dstG << 8) | dstR);
                    dst[dix] = dstVal;
                    dix++;
                }
            }
        }
    }

}
