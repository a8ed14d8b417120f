/*
 * Scales the red, green and blue bytes of every destination pixel in the clip by 255 minus a
 * single source alpha, read once from byte 0 of the source's 8-bit storage. The same fraction
 * applies to every pixel because the source value is fetched before the loops. Without a clip, the
 * destination drawable's extents supply the region to walk. Each written pixel is rebuilt from
 * three 8-bit channels only, so its top byte becomes zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer {
    public ComposeDisjointOver() {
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
        
        // Fetched once, outside the loops; a byte array with no elements throws
        // ArrayIndexOutOfBoundsException here.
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
                // Box coordinates index the buffer directly, with the stride counted in ints
                // rather than bytes.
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

                    // At alpha 0, fb is 255 and (c*255+127)/255 returns c unchanged. At alpha 255,
                    // fb is 0 and every channel becomes 127/255 = 0, giving black. The +0x7f term
                    // rounds intermediate cases to the nearest value.
                    r = ((((c) >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    g = ((((c) >>> 8) & 0xff) * fb + 0x7f) / 0xff;
                    b = (((c) & 0xff) * fb + 0x7f) / 0xff;

                    // Channels are already within 0..255, so they are shifted into place without
                    // masking.
                    dstRawStorage[dstix]= (r << 16) |
                        (g << 8) |
                        b;
                    dstix++;
                }
            }
        }
    }
}
