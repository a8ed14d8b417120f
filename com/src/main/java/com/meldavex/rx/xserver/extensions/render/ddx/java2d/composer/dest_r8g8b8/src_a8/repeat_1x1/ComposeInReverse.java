/*
 * Scales the red, green and blue bytes of each destination pixel in the clip by one source alpha,
 * read from byte 0 of the 8-bit source storage. An alpha of 255 keeps the colours, 0 turns them
 * black, and values in between darken them in proportion. Each pixel is repacked from the three
 * channels, so its top byte becomes zero. A missing clip is replaced by a region spanning the
 * destination drawable's extents, and every box is walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer {
    public ComposeInReverse() {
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
        
        // Read once before the loops; the mask below turns the signed byte into 0..255, so byte
        // -128 becomes alpha 128.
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
                // Index of the row's first pixel is y*stride + x1, with the stride measured in
                // ints.
                int dstix=y*dstStride+dx1;
                for (int x=dx1;x<dx2;x++) {
                    int r, g, b;
                    
                    int c=dstRawStorage[dstix];

                    // Scale each dest channel by the source alpha
                    final int fb = sv & 0xff;

                    // Worked case: alpha 128 and a red of 200 give (200*128+127)/255 = 100. The
                    // +0x7f term rounds to nearest and keeps each channel within 0..255.
                    r = ((((c) >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    g = ((((c) >>> 8) & 0xff) * fb + 0x7f) / 0xff;
                    b = (((c) & 0xff) * fb + 0x7f) / 0xff;

                    // The channels fit in 8 bits, so they are combined by shifting alone.
                    dstRawStorage[dstix]= (r << 16) |
                        (g << 8) |
                        b;
                    dstix++;
                }
            }
        }
    }
}
