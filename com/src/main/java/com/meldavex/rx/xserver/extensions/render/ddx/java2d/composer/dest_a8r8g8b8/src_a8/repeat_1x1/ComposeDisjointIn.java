/*
 * Replaces each destination ARGB pixel inside the clip with the disjoint IN result for a single
 * 8-bit source alpha. The alpha is read once from the 1x1 source. Each box of the clip region, or
 * of the drawable extents if the clip is null, is then visited row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer{

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
    
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts assume int-array ARGB destination storage and byte-array source storage.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
         
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();       
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
          
        // 1x1 repeating a8 source: a single alpha value applies to every destination pixel
        byte sv = srcRawStorage[0];                         
        
        // Without a clip, the entire drawable extents are rewritten.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
                        
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; ++y) {

                // Index of the box's left pixel in row y, using a stride counted in array
                // elements.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; ++x) {

                    int dv = dstRawStorage[dstix];
                    
                    // Fa = 1 - min(1, (1 - Ab) / Aa)
                    int fa = ((sv & 0xFF) == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / (sv & 0xFF);
                    // A zero source alpha takes the MAX_VALUE branch, so fa = 0. For example, a
                    // destination alpha of 0 gives 255*255/255 = 255, so fa = 0.
                    fa = (fa > 255) ? 0 : 255 - fa;
                          
                    // Only the source term is kept, since IN drops the destination. For example,
                    // source 255 over destination 255 gives fa = 255 and (255*255 + 127)/255 =
                    // 255.
                    int da = ((sv & 0xFF) * fa + 127) / 255;
                    
                    // Red, green and blue are written as zero, because the alpha-only source has
                    // no colour.
                    dstRawStorage[dstix] = (da << 24);
                    
                    dstix++;
                }
            }
        }
    }
}
