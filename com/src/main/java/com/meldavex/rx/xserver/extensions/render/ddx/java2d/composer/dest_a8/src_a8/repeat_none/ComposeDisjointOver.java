/*
 * Adds the source alpha to the share of destination alpha kept by the disjoint over factor, in
 * place on an 8-bit destination, and saturates at 255. Setup gathers both raw byte buffers and
 * strides and normalizes a negative source origin. It uses the drawable extent when no clip is
 * given. Each clip box is trimmed to the translated source rectangle before its rows are walked
 * with paired indexes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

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
 * Dca = Sa + Da * Qb
 * 
 * Where:
 * Qb = (1 - Sa)/Da
 * Qb > 1.0 ? 1.0 : Qb
 * 
 * The result saturates at 1.0.
 */
public class ComposeDisjointOver implements IComposer {
	
	/**
	 * Constructor.
	 */
    public ComposeDisjointOver() {
    }

    /**
     * The clip is in destination surface coordinates, because the destination index is
     * y*dstStride+x1. srcX/srcY is the source origin, and dstX/dstY is where that origin lands.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, 
    		Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	
    	final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    	final IDDXDrawable	srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
    	ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        // The cast requires byte-array storage; other storage types throw ClassCastException.
        byte[] dstRawStorage = (byte[])buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();
        
        buffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])buffer.getRawStorage();        
        int srcStride = buffer.getStorageStride();

        // A null clip falls back to the drawable's extents as one region.
        if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is moved to zero, and the destination origin is shifted to
        // match. For example, srcY -2 with dstY 5 becomes srcY 0 with dstY 7.
        if (srcX < 0){
        	dstX -= srcX;
        	srcX = 0;
        }        
        if (srcY < 0){
        	dstY -= srcY;
        	srcY = 0;
        }        
        
        int da, sa, fb, x, y, srcix, dstix;
        int x1, y1, x2, y2, toDestX, toDestY;

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This offset maps source coordinates to destination coordinates; it is used both for
        // trimming and for indexing.
        toDestX = dstX - srcX;
        toDestY = dstY - srcY;

        Iterator<Box> it = dstClipOnSurface.iterator();
        while (it.hasNext()) {
        	
        	Box box = it.next();
        	
            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();
            
            // clamp the clip box to the source area in destination coordinates
            if (x1 < srcX + toDestX)
                x1 = srcX + toDestX;
            
            if (y1 < srcY + toDestY)
                y1 = srcY + toDestY;
            
            // When trimming leaves an empty or inverted box, the row and column loops run zero
            // times.
            if (x2 > srcX2 + toDestX)
                x2 = srcX2 + toDestX;
            
            if (y2 > srcY2 + toDestY)
                y2 = srcY2 + toDestY;
        
        	for (y = y1; y < y2; y++) {
        		srcix = (y - toDestY) * srcStride + (x1 - toDestX);
        		dstix = y * dstStride + x1;
                
            	for (x = x1; x < x2; x++) {
                	sa = srcRawStorage[srcix];
                	da = dstRawStorage[dstix];
                	
                	// Bytes are masked to 0..255 because Java bytes are signed. A zero destination
                	// alpha yields Integer.MAX_VALUE, which is clamped to 255.
                	int vdiv = (da & 0xff);
                	fb = vdiv == 0 ? Integer.MAX_VALUE : (255 * (255- (sa & 0xff)) / vdiv);
                	if (fb > 255)
                		fb = 255;
                
                	// Worked case: sa 100 and da 50 give fb = 790, clamped to 255, so the result
                	// is (25500+12750+127)/255 = 150. That is the plain sum, because the factor is
                	// capped at 1.0.
                	da = (255 * (sa & 0xFF) + ((da & 0xFF) * fb) + 0x7F) / 255;
                	// This keeps the value within 0..255 before the narrowing cast, which would
                	// otherwise wrap larger values.
                	if (da > 255)
                		da = 255;
                	dstRawStorage[dstix] = (byte)da;
                	
                	srcix++;
                	dstix++;
            	}
        	}
        }
    }

}
