/*
 * Recomputes each byte of an 8-bit alpha destination over the region where the source rectangle is
 * placed, without reading any source pixels. compose gets the destination storage and stride,
 * falls back to the drawable's extents when no clip is given and normalizes negative source
 * offsets. It then clamps each clip box to the mapped source bounds and walks it row by row. The
 * factor math yields the old value: for dv 200, fa is 55 and then 255-55 = 200, which is written
 * back.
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

public class ComposeDisjointIn implements IComposer {

    public ComposeDisjointIn() {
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
        	// Without a clip, the candidate area is the destination drawable's extents, still
        	// limited by the source rectangle below.
        	dst_clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

    	//RXTODO: how this will effect mask offsets?
    	if (x_src < 0) {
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
        		// Rows start stride bytes apart and pixels are single bytes, so the row segment
        		// begins at stride*y + box_x1.
        		int dstix = dstStride * y + box_x1;
        		for (int x = box_x1; x < box_x2; ++x) {
                    // Masking with 0xFF turns the signed byte into a value from 0 to 255.
                    byte dv = dstRawStorage[dstix];
                    int faDiv = 255;
                    int fa = 255*(255-((int)dv&0xFF))/255;
                    fa = fa > 255 ? 0 : 255 - fa;
                    int da = fa;
                    // The cast keeps the low 8 bits, so values over 127 are stored as negative
                    // bytes and recovered by the mask on the next read.
                    dstRawStorage[dstix] = (byte)da;
                    dstix += 1;
                }
        	}
    	}
    }    
}
