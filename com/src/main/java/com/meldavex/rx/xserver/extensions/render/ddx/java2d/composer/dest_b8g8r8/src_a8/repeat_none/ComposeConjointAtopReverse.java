/*
 * Scales each destination colour channel inside the clip by the matching 8-bit source alpha,
 * rounded to nearest, and writes the pixel back with its top byte zero. Clip boxes are first
 * narrowed to the source rectangle placed at the destination origin. Each row then walks a source
 * byte index and a destination int index in step. The written colour depends on the destination
 * channel and the source alpha only.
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

public class ComposeConjointAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // Drawables behind the DST and SRC PICTURES
        IDDXDrawable dstJ2DDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcJ2DDrawable = srcPicture.getDrawable().getDDXDrawable();
        
        // Destination Image Array from the DST PICTURE
        ISurfaceBuffer dstBuffer = dstJ2DDrawable.getBuffer();
        int[] dst = (int[]) dstBuffer.getRawStorage();
        int dstStride = dstBuffer.getStorageStride();
        
        // Source Image Array from the Src PICTURE         
        ISurfaceBuffer srcBuffer = srcJ2DDrawable.getBuffer();
        byte[] src = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        // If no clip is set, treat the destination as the clip.
        if( dstClipOnSurface == null ) {
        	dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // Clamp negative source origins, moving the destination origin to match
        if (srcX < 0) {
        	// Example: srcX -6 with dstX 4 becomes srcX 0 and dstX 10, keeping the remaining
        	// source columns aligned.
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
			// Right and bottom limits are the source extents shifted by the offset; boxes that
			// collapse to nothing are skipped by the loop conditions.
			if (x2 > srcExtentRight + deltaX) x2 = srcExtentRight + deltaX;
			if (y2 > srcExtentBottom + deltaY) y2 = srcExtentBottom + deltaY;

		    for( int y = y1; y < y2; y++  ) {
                // (y - deltaY, x1 - deltaX) is the source pixel landing on (x1, y). The source
                // stride is in bytes and the destination stride in ints.
                int six = (y-deltaY)*srcStride+(x1-deltaX);   // Source = SRC PICTURE
                int dix = y*dstStride+x1;                     // Target = DST Picture
  
                for( int x = x1; x < x2; x++  ) {

                    int srcVal = src[six];
                    int dstVal = dst[dix];
                	
                	// Masking recovers alpha a in 0 to 255 from the sign-extended byte.
                	int faDiv = ((srcVal    ) & 0x000000FF   );
                	// A value of a = 0 gives the largest int and a = 51 gives 1275; both exceed
                	// 255, so fa becomes 0. A value of a = 255 gives exactly 255, and the else
                	// branch turns that into 0.
                	int fa =  (faDiv == 0) ? 0x7FFFFFFF :  0xFF*0xFF / faDiv; 
                	if (fa > 255 ) fa = 0;
                	else fa = 0xFF-fa;
             
                	int fbDiv = 0xFF;
                	// fb works out to a itself, at most 255, so the clamp leaves it unchanged.
                	int fb =  0xFF*((srcVal    ) & 0x000000FF   )/0xFF; 
                	if (fb > 255 ) fb = 255;
                	
                	
                	// Rounded scaling: a channel of 200 with a = 64 gives (12800 + 127) / 255 =
                	// 50. A value of a = 0 makes it 0 and a = 255 keeps 200.
                	int dstR = (((dstVal    ) & 0x000000FF   )*fb + 127) / 255;
                	int dstG = (((dstVal>> 8) & 0x000000FF   )*fb + 127) / 255;
                	int dstB = (((dstVal>>16) & 0x000000FF   )*fb + 127) / 255;
                	
                    // Repacked as blue, green, red from bit 16 down, with bits 24 to 31 zero.
                    dst[dix] = (dstB << 16 | dstG << 8 | dstR);
                    six += 1;
                    dix += 1;
                }
            }
        }
    }

}
