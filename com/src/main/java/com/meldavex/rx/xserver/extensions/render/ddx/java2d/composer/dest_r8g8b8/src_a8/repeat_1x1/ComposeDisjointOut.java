/*
 * Clears every pixel inside the destination clip of an int-per-pixel surface to 0, so all four
 * bytes of each covered pixel end up zero. The source picture's buffer is fetched and its first
 * byte read, but the value stored does not depend on it. When no clip is passed, a region built
 * from the destination drawable's extents is used instead, and each box of the region is then
 * walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer {
    public ComposeDisjointOut() {
    }

    public void compose(final Picture srcPicture, 
            final Picture dstPicture, final Region dstClipOnSurface, 
            final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        
        // The destination storage must be an int array holding one int per pixel; any other
        // storage type throws ClassCastException here.
        final int []dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte []srcRawStorage = (byte[])srcBuffer.getRawStorage();
        
        // Reading index 0 requires a source buffer of at least one byte.
        final byte sv = srcRawStorage[0];
        
        Region clipRegion = dstClipOnSurface;
        if (clipRegion == null){
            clipRegion=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
            
        for (final Box box : clipRegion) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
                
            for (int y=dy1;y<dy2;y++){
                // Row start in the flat array is y times the stride plus the box's left edge; for
                // example, stride 640 and box corner (10,3) give index 1930.
                int dstix=y*dstStride+dx1;
                for (int x=dx1;x<dx2;x++) {
                    // Source fraction; a zero source alpha saturates instead of dividing by zero
                    final int faDiv = sv & 0xff;
                    int fa = faDiv == 0 ? Integer.MAX_VALUE : 0 / faDiv;

                    if (fa > 0xff) {
                        fa = 0xff;
                    }

                    dstRawStorage[dstix]= 0;
                    dstix++;
                }
            }
        }
    }
}
