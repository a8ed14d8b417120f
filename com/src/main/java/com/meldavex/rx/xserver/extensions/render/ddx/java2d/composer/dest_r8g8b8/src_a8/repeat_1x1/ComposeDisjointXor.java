/*
 * Multiplies each destination colour channel inside the clip by 255 minus one constant source
 * alpha, taken from the first byte of the 8-bit source storage. The per-pixel result is therefore
 * the same as in ComposeDisjointOutReverse: RGB is scaled down and the top byte is written as
 * zero. When the clip argument is null, a region made from the destination drawable's extents is
 * walked instead. Each box is scanned row by row, left to right, with exclusive right and bottom
 * edges.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer {
    public ComposeDisjointXor() {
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
        
        // Masking with 0xff later maps the signed byte to an alpha of 0..255; for example, byte -1
        // becomes 255.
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
                // The flat index of the row's first pixel is y*stride + x1; a stride of 100 and a
                // corner at (4,2) give 204.
                int dstix=y*dstStride+dx1;
                for (int x=dx1;x<dx2;x++) {
                    int r, g, b;
                    
                    // The whole int is read, including its top byte, but only the three low bytes
                    // are extracted below.
                    int c=dstRawStorage[dstix];

                    // Compute source fraction; a zero source alpha saturates instead of dividing by zero
                    final int faDiv = sv & 0xff;
                    int fa = faDiv == 0 ? Integer.MAX_VALUE : 0 / faDiv;
                    if (fa > 255) {
                        fa = 255;
                    }

                    int fbDiv = 255;

                    // Compute dest fraction
                    int fb = 255 * (255 - (sv & 0xff)) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }

                    // Color channel blending.
                    r = ((((c) >>> 16) & 0xff) * fb + 0x7f) / 0xff;
                    // Example: an alpha of 200 gives fb 55, so a green of 100 becomes
                    // (100*55+127)/255 = 22.
                    g = ((((c) >>> 8) & 0xff) * fb + 0x7f) / 0xff;
                    b = (((c) & 0xff) * fb + 0x7f) / 0xff;

                    // Repacking only red, green and blue leaves bits 24..31 of the stored pixel at
                    // zero.
                    dstRawStorage[dstix]= (r << 16) |
                        (g << 8) |
                        b;
                    dstix++;
                }
            }
        }
    }
}
