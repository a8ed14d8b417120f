/*
 * Combines source and destination 8-bit alphas with the disjoint xor rule. Each alpha is weighted
 * by the room the other leaves, each weight is capped at 255, and the weighted sum saturates at
 * 255. Setup fetches both raw byte buffers and strides and moves a negative source origin to zero.
 * It then trims every destination clip box to the translated source rectangle and writes the
 * results back in place, row by row.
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
 * Dca = Sa * QA + Da * QB
 * Qa = (1 - Da)/Sa
 * Qb = (1 - Sa)/Da
 * Qa > 1 ? 1.0 : Qa
 * Qb > 1 ? 1.0 : Qb
 */
public class ComposeDisjointXor implements IComposer {

    public ComposeDisjointXor() {
    }

    /**
     * Coordinates follow the shared convention: srcX/srcY is the source origin, dstX/dstY is where
     * it lands, and the clip is in destination surface coordinates.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, 
    		Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	
    	final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    	final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
    	ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        // The cast requires byte-array storage; other storage types throw ClassCastException.
        byte[] dstRawStorage = (byte[])buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();
        
        buffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])buffer.getRawStorage();        
        int srcStride = buffer.getStorageStride();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
    	} 
        
        // A negative source origin is shifted to zero together with the destination origin, so the
        // two stay aligned and the source index stays within the row.
        if (srcX < 0){
        	dstX -= srcX;
        	srcX = 0;
        }        
        if (srcY < 0){
        	dstY -= srcY;
        	srcY = 0;
        }        
        
        int sa, da, fa, fb, x, y, srcix, dstix;
        int x1, y1, x2, y2, toDestX, toDestY;

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Destination minus source coordinate; the row loop subtracts it to find the matching
        // source byte.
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
            
            if (x2 > srcX2 + toDestX)
                x2 = srcX2 + toDestX;
            
            if (y2 > srcY2 + toDestY)
                y2 = srcY2 + toDestY;
        
        	for (y = y1; y < y2; y++) {	
        		// One byte per pixel: row times stride plus the column mapped back into the
        		// source.
        		srcix = (y - toDestY) * srcStride + (x1 - toDestX);
        		dstix = y * dstStride + x1;
                
            	for (x = x1; x < x2; x++) {
                	sa = srcRawStorage[srcix];
                	da = dstRawStorage[dstix];
                	
                	// Bytes are masked because Java bytes are signed. A zero source alpha yields
                	// Integer.MAX_VALUE, which is clamped to 255; the source term is still 0.
                	int vdiv = (sa & 0xff);
                	fa = vdiv == 0 ? Integer.MAX_VALUE : (255 * (255- (da & 0xff)) / vdiv);
                	if (fa > 255)
                		fa = 255;
                
                	// vdiv is reused for the destination divisor. A zero destination alpha
                	// likewise gives fb 255 with a zero destination term.
                	vdiv = (da & 0xff);
                	fb = vdiv == 0 ? Integer.MAX_VALUE : (255 * (255- (sa & 0xff)) / vdiv);
                	if (fb > 255)
                		fb = 255;
                
                	// Worked case: sa 100 and da 200 give fa = 140 and fb = 197, so the result is
                	// (14000+39400+127)/255 = 209. The 0x7F rounds to the nearest value.
                	da = ((sa & 0xFF) * fa + ((da & 0xFF) * fb) + 0x7F) / 255;
                	// Saturates before the narrowing cast to byte, which would wrap any value
                	// above 255.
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
