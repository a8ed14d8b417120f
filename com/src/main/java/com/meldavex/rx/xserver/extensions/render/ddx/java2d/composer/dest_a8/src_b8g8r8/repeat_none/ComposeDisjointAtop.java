/*
 * Rewrites an 8-bit alpha destination pixel by pixel over the area where the source rectangle
 * lands. The source enters only through its width, its height and the translation returned by
 * getSurfaceTranslation, and compose reads none of its pixels itself. compose fetches the
 * destination's byte storage and stride, substitutes the whole drawable when no clip is given and
 * moves negative source offsets onto the destination. It then trims each clip box to the mapped
 * source rectangle and updates every byte in it. Traced through, the blend returns the old value:
 * dv 0 gives fa 0, fb 255 and result 0, and dv 128 gives fa 128, fb 0 and result (32640+127)/255 =
 * 128.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

public class ComposeDisjointAtop implements IComposer {

    public ComposeDisjointAtop() {
    }

    @SuppressWarnings("unchecked")
	@Override
    public void compose(Picture src, Picture dst, Region dst_clip, int x_src, int y_src, int x_dst, int y_dst) {
    	IDDXDrawable ddxDrawable = dst.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = ddxDrawable.getBuffer();
        Object o = surfaceBuffer.getRawStorage();
        byte [] dstRawStorage = (byte[]) o;
        int dstStride = surfaceBuffer.getStorageStride();
    	

        if (dst_clip == null) {
        	dst_clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

    	//RXTODO: how this will effect mask offsets?
    	if (x_src < 0) {
    		// Shifting x_dst by the same amount leaves xdiff unchanged. With x_src -5 and x_dst
    		// 10, the lower clamp becomes 15, so the five columns that map to negative source
    		// columns are skipped.
    		x_dst = x_dst - x_src;
    		x_src = 0;
    	}
    	if (y_src < 0) {
    		y_dst = y_dst - y_src;
    		y_src = 0;
    	}
				
		// source extent, including the translation of its surface
		Point t = com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D.getSurfaceTranslation(src);
		int x_src_end = src.getDrawable().getWidth() + t.x; 
		int y_src_end = src.getDrawable().getHeight() + t.y;
		
		int xdiff = x_dst - x_src;
		int ydiff = y_dst - y_src;

    	Iterator<Box> bit = dst_clip.iterator();
    	while (bit.hasNext()) {
    		Box b = bit.next();
    		
        	int box_x1 = b.getX1();
        	int box_y1 = b.getY1();
        	int box_x2 = b.getX2();
       		int box_y2 = b.getY2();

        	// clip the box to the source area mapped onto the destination
        	if (box_x1 < xdiff + x_src) {
        		box_x1 = xdiff + x_src;
        	}
        	if (box_y1 < ydiff + y_src) {
        		box_y1 = ydiff + y_src;
        	}
        	
        	if (box_x2 > xdiff + x_src_end) {
        		box_x2 = xdiff + x_src_end;
        	}
        	if (box_y2 > ydiff + y_src_end) {
        		box_y2 = ydiff + y_src_end;
        	}
        	for (int y = box_y1; y < box_y2; ++y) {
        		// Each pixel is one byte and rows are stride bytes apart, so this index is the
        		// first byte of the row segment; it is not checked against the array length.
        		int dstix = dstStride * y + box_x1;
        		for (int x = box_x1; x < box_x2; ++x) {
                    byte dv = dstRawStorage[dstix];
                    int faDiv = 255;
                    int fa = 255*(255-((int)dv&0xFF))/255;
                    // fa is exactly 255-dv here and never above 255, so this line always yields
                    // dv.
                    fa = fa > 255 ? 0 : 255 - fa;
                    int fbDiv = (int)dv&0xFF;
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0/fbDiv;
                    if (fb > 255) fb = 255;
                    int da = ((255)*fa + ((int)dv&0xFF)*fb + 127) / 255;
                    if (da > 255) da = 255;
                    dstRawStorage[dstix] = (byte)da;
                    dstix += 1;
                }
        	}
    	}
    }    
}
