/*
 * Darkens every destination pixel inside the clip by 255 minus a single source alpha, read from
 * the first byte of the source's 8-bit storage. Red, green and blue are each scaled and rounded,
 * then repacked without a top byte, which is stored as zero. If the caller passes no clip, a
 * region covering the destination drawable's extents is used. Boxes are processed in iteration
 * order, and each row runs from x1 up to but not including x2.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {
    public ComposeOutReverse() {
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
        
        // A signed Java byte; fb below masks it to 0..255, so every pixel shares one fraction
        // fixed before the loops.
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
                // Pixel (x,y) sits at y*stride + x; for example, stride 512 and (8,1) give 520.
                int dstix=y*dstStride+dx1;
                for (int x=dx1;x<dx2;x++) {
                    int r, g, b;
                    
                    int c=dstRawStorage[dstix];

                    // Scale each dest channel by the inverse source alpha
                    final int fb = 255 - (sv & 0xff);

                    // Worked case: alpha 128 gives fb 127, and a red of 200 becomes
                    // (200*127+127)/255 = 100. At alpha 0, fb is 255 and channels are unchanged;
                    // at alpha 255 they all become 0.
                    r = ((((c) >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    g = ((((c) >>> 8) & 0xff) * fb + 0x7f) / 0xff;
                    b = (((c) & 0xff) * fb + 0x7f) / 0xff;

                    // Only the low 24 bits are filled, so the stored pixel's top byte is zero.
                    dstRawStorage[dstix]= (r << 16) |
                        (g << 8) |
                        b;
                    dstix++;
                }
            }
        }
    }
}
