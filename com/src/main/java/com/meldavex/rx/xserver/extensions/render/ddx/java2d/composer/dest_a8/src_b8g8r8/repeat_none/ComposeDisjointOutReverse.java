/*
 * Writes an 8-bit alpha destination over the part of each clip box that the source rectangle
 * covers, using the source only for its dimensions and surface translation. compose reads the
 * destination's storage and stride, builds a region from the drawable extents when no clip is
 * supplied, moves negative source offsets to the destination and clamps each box before the byte
 * loop. Every covered byte ends as 0: dv 0 gives fb 255 and 0*255 = 0, any other dv gives fb 0,
 * and (0+127)/255 is 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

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

public class ComposeDisjointOutReverse implements IComposer {

    public ComposeDisjointOutReverse() {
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
    		// With x_src -3 and x_dst 4, x_dst becomes 7 and x_src becomes 0. xdiff stays 7, so
    		// destination column 7 now pairs with source column 0.
    		x_dst = x_dst - x_src;
    		x_src = 0;
    	}
    	if (y_src < 0) {
    		y_dst = y_dst - y_src;
    		y_src = 0;
    	}
		
		// source extent, including the translation of its surface
		Point t = PictureComposeJ2D.getSurfaceTranslation(src);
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
        		// The row segment starts at stride*y + box_x1, which treats each pixel as one
        		// byte; the index is not bounds-checked here.
        		int dstix = dstStride * y + box_x1;
        		for (int x = box_x1; x < box_x2; ++x) {
                    byte dv = dstRawStorage[dstix];
                    int fbDiv = (int)dv&0xFF;
                    // 0/fbDiv is 0 for any nonzero dv. Only dv 0 takes Integer.MAX_VALUE, which is
                    // clamped to 255 below.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0/fbDiv;
                    if (fb > 255) fb = 255;
                    int da = ((int)dv&0xFF)*fb;
                    da = (da + 127) / 255;
                    dstRawStorage[dstix] = (byte)da;
                    dstix += 1;
                }
        	}
    	}
    }    
}
