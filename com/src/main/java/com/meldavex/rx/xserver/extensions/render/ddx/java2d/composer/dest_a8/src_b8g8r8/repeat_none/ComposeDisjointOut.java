/*
 * Rewrites an 8-bit alpha destination within the clip boxes, each trimmed to where the source
 * rectangle is placed. Source pixels are not read; only the source's width, height and surface
 * translation are used. compose takes the destination's byte storage and stride, uses the drawable
 * extents when dst_clip is null, moves negative source offsets onto the destination and then
 * writes every covered byte. Each byte is replaced by its complement: dv 200 gives fa 255*55/255 =
 * 55, which is stored, and dv 0 becomes 255.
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

public class ComposeDisjointOut implements IComposer {

    public ComposeDisjointOut() {
    }

    @SuppressWarnings("unchecked")
	@Override
    public void compose(Picture src, Picture dst, Region dst_clip, int x_src, int y_src, int x_dst, int y_dst) {
    	IDDXDrawable ddxDrawable = dst.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = ddxDrawable.getBuffer();
        Object o = surfaceBuffer.getRawStorage();
        // The cast requires the buffer's raw storage to be a byte[]; any other type throws
        // ClassCastException.
        byte [] dstRawStorage = (byte[]) o;
        int dstStride = surfaceBuffer.getStorageStride();
    	

        if (dst_clip == null) {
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
		Point t = PictureComposeJ2D.getSurfaceTranslation(src);
		int x_src_end = src.getDrawable().getWidth() + t.x; 
		int y_src_end = src.getDrawable().getHeight() + t.y;
		
		// With x_dst 10, x_src 2, width 20 and t.x 0, xdiff is 8 and the clamps below keep
		// destination columns 10 to 27.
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
        	// A box emptied by the clamps leaves this loop without writing anything.
        	for (int y = box_y1; y < box_y2; ++y) {
        		int dstix = dstStride * y + box_x1;
        		for (int x = box_x1; x < box_x2; ++x) {
                    byte dv = dstRawStorage[dstix];
                    int faDiv = 255;
                    // Multiplying by 255 and then dividing by 255 is exact, so fa is 255-dv, which
                    // lies from 0 to 255, and the clamp never triggers.
                    int fa = 255*(255-((int)dv&0xFF))/255;
                    if (fa > 255) fa = 255;
                    int da = fa;
                    dstRawStorage[dstix] = (byte)da;
                    dstix += 1;
                }
        	}
    	}
    }    
}
