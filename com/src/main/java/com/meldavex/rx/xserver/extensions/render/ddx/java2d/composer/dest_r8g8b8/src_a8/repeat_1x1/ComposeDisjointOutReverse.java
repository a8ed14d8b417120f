/*
 * Darkens each destination pixel inside the clip by the inverse of one constant source alpha,
 * taken from the first byte of an 8-bit source buffer. For every covered pixel the red, green and
 * blue bytes are each scaled by 255 minus that alpha and repacked, which leaves the pixel's top
 * byte zero. A null clip falls back to a region covering the destination drawable's extents. Boxes
 * are visited in the region's iteration order, each row from the left edge up to but not including
 * the right edge.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer {
    public ComposeDisjointOutReverse() {
    }

    public void compose(final Picture srcPicture, 
            final Picture dstPicture, final Region dstClipOnSurface, 
            final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        
        final int []dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte []srcRawStorage = (byte[])srcBuffer.getRawStorage();
        
        // A Java byte is signed, so the masks below turn it into 0..255 before it is used as an
        // alpha.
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
                // Pixel (x,y) lives at y*stride + x; the index then steps by one per column across
                // the row.
                int dstix=y*dstStride+dx1;
                for (int x=dx1;x<dx2;x++) {
                    int r, g, b;
                    
                    int c=dstRawStorage[dstix];

                    int fbDiv = 255;

                    // Compute dest fraction
                    int fb = 255 * (255 - (sv & 0xff)) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }

                    // Worked case: alpha 64 gives fb 255*191/255 = 191, and a red of 200 becomes
                    // (200*191+127)/255 = 150. Adding 127 before dividing rounds to nearest, and
                    // each result stays within 0..255.
                    r = ((((c) >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    g = ((((c) >>> 8) & 0xff) * fb + 0x7f) / 0xff;
                    b = (((c) & 0xff) * fb + 0x7f) / 0xff;

                    dstRawStorage[dstix]= (r << 16) |
                        (g << 8) |
                        b;
                    dstix++;
                }
            }
        }
    }
}
