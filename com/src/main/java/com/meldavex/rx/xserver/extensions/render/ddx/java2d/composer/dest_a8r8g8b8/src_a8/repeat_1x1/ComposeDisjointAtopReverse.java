/*
 * Composites a 1x1 repeating alpha-only source onto a packed ARGB destination using the disjoint
 * reverse-ATOP factors, overwriting destination words in place. The source alpha byte is fetched
 * once. The loops then cover every box of the clip region, or of the drawable extents when the
 * clip is null, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer{

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
    
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage is cast to an int array of ARGB words and source storage to a byte
        // array; other types throw ClassCastException.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
         
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();       
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
          
        // 1x1 repeating a8 source: a single alpha value applies to every destination pixel
        byte sv = srcRawStorage[0];                        
        
        
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
                        
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; ++y) {

                // The stride is in int elements, and box edges x2 and y2 are exclusive.
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; ++x) {

                    int dv = dstRawStorage[dstix];
   
                    // Fa = min(1, (1 - Ab) / Aa)
                    int fa = ((sv & 0xFF) == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / (sv & 0xFF);
                    // A zero source alpha gives MAX_VALUE, clamped to 255, yet it contributes
                    // nothing because fa is multiplied by that zero alpha. For example, source 100
                    // and destination 200 give 255*55/100 = 140.
                    fa = (fa > 255) ? 255 : fa;

                    // Fb = 1 - min(1, (1 - Aa) / Ab)
                    int fb =( (dv >>> 24) == 0) ? Integer.MAX_VALUE : (255 * (255 - (sv & 0xFF))) / (dv >>> 24);           
                    // In the example, 255*155/200 = 197, so fb = 255 - 197 = 58. A destination
                    // alpha of 0 forces fb to 0.
                    fb = (fb > 255) ? 0 : 255 - fb;
                    
                    // In the example, (100*140 + 200*58 + 127)/255 = 100; the +127 rounds to
                    // nearest, and the clamp below keeps the result within 8 bits.
                    int da = ((sv & 0xFF) * fa + (dv >>> 24) * fb + 127) / 255;
                    if (da > 255)
                        da = 255;
                    
                    // Colour channels are only the destination's scaled by fb, since the source is
                    // alpha-only.
                    int dr = ((dv >>> 16 & 0xFF) * fb + 127) / 255;
                    
                    int dg = ((dv >>> 8 & 0xFF) * fb + 127) / 255;
                    
                    int db = ((dv & 0xFF) * fb + 127) / 255;                   

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                }
            }
        }
    }
}
