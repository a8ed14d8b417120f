/*
 * Updates an 8-bit alpha destination one byte per pixel within the clip boxes, each trimmed to the
 * rectangle the source would cover. The source contributes only its size and surface translation.
 * After fetching the destination's raw storage and stride, compose uses the drawable extents when
 * no clip is passed, carries negative source offsets over to the destination and loops over each
 * trimmed box. The result matches the input: dv 0 gives fb 0 and (0+127)/255 = 0, and dv 200 gives
 * fb 255 and (51000+127)/255 = 200.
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

public class ComposeDisjointInReverse implements IComposer {

    public ComposeDisjointInReverse() {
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
    		// xdiff stays the same after this shift, but the lower clamp rises to the new x_dst,
    		// which drops the columns whose source would be negative.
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
        		int dstix = dstStride * y + box_x1;
        		for (int x = box_x1; x < box_x2; ++x) {
                    byte dv = dstRawStorage[dstix];
                    int fbDiv = (int)dv&0xFF;
                    // fb is 0 when dv is 0, because Integer.MAX_VALUE exceeds 255, and 255
                    // otherwise, since 0 divided by a positive value is 0.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0/fbDiv;
                    fb = fb > 255 ? 0 : 255 - fb;
                    // Adding 127 before dividing by 255 rounds to nearest, so dv*255 maps back to
                    // dv.
                    int da = (((int)dv&0xFF)*fb + 127) / 255;
                    dstRawStorage[dstix] = (byte)da;
                    dstix += 1;
                }
        	}
    	}
    }    
}
