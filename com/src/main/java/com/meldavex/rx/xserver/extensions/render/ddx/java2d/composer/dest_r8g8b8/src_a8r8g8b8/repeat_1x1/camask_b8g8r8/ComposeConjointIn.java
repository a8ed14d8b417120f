/*
 * Replaces each destination pixel in the clip with one repeated source colour scaled per channel
 * by a mask. The destination is written but never read, so its previous colour and alpha are lost.
 * The mask's low byte weights red, bits 8 to 15 green and bits 16 to 23 blue, and every written
 * pixel has alpha zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * ConjointIn = [src * mask.a * min(1/mask.a, 1)] 
 */
public class ComposeConjointIn implements IComposer {
    
    /**
     * Mask placed with its origin at (dstX, dstY) on the destination.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Covers the clip, or the drawable's extents when it is null. Only the source colour is used;
     * its alpha byte is ignored.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 of the source is read, so every pixel starts from the same colour.
        final int sv = srcRawStorage[0];
        // The cast needs an int-packed image; getData copies the raster, so the values are those
        // of the mask at this moment.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1(); 
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Do Alpha calculation and composition.
            
            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Offsetting by the destination origin aligns mask (0,0) with (dstX, dstY).
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; ++x) {
                    // The destination pixel is overwritten without being loaded.
                    final int mv = maskRawStorage[maskix];
                    
                    final int faDivR = (mv & 0xff);
                    final int faDivG = ((mv >>> 8) & 0xff);
                    final int faDivB = ((mv >>> 16) & 0xff);
                    
                    // Each fa resolves to its mask byte: 65025/m is at least 255 for m up to 255,
                    // so the clamp gives 255 and 255*m/255 gives m back. Mask 0 goes through
                    // MAX_VALUE to 255 and then to 0.
                    int faR,faG,faB;
                    // Avoids dividing by zero.
                    if (faDivR == 0)
                        faR = Integer.MAX_VALUE;
                    else
                        faR = 65025 / faDivR;
                    if (faDivG == 0)
                        faG = Integer.MAX_VALUE;
                    else
                        faG = 65025 / faDivG;
                    if (faDivB == 0)
                        faB = Integer.MAX_VALUE;
                    else
                        faB = 65025 / faDivB;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;
                    
                    
                    // With the factor equal to the mask byte m, (s*m+127)/255 is s scaled by the
                    // mask, so 100 with mask 128 gives 50 and no clamp is needed.
                    int dr = ( ( ( (sv >>> 16)&0xff) * faR) + 127) / 255;
                    int dg = ( ( ( (sv >>> 8)&0xff) * faG) + 127) / 255;
                    int db = ( ( ( (sv)&0xff) * faB) + 127) / 255;
                    
                    // With mask 0 in every channel the pixel becomes black with alpha zero.
                    dstRawStorage[dstix] = ( (dr << 16) | ( dg << 8) | (db) );
                    // Both indices advance together and are rebuilt from y for each row.
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
