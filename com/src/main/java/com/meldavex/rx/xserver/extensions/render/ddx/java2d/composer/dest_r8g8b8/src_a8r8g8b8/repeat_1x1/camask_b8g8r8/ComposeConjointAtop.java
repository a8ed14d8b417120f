/*
 * Composites one repeated source pixel through a per-channel mask onto a 32-bit destination
 * surface, clip box by clip box. For each clip pixel it works out a source factor from the mask
 * byte and a destination factor from the source alpha times that byte, sums the two weighted terms
 * with rounding, and writes red, green and blue back in place with the alpha byte zero.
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
 * ConjointAtop = [dst * max(1-src.a*mask.a, 0) + src * mask.a * min(1/mask.a, 1)]
 *
 */
public class ComposeConjointAtop implements IComposer {
    
    /**
     * Int-packed mask whose low byte weights red, bits 8 to 15 green and bits 16 to 23 blue; its
     * origin lines up with (dstX, dstY) on the destination.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * A null clip means the drawable's full extents. The mask must be backed by a DataBufferInt
     * and must cover every clip pixel relative to (dstX, dstY), or the cast or an array index
     * fails.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 is read, so the source colour and alpha stay the same for the whole call.
        final int sv = srcRawStorage[0];
        // BufferedImage.getData returns a copy of the raster, so the mask is read from a snapshot
        // taken here.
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
                // Subtracting the destination origin puts mask (0,0) on (dstX, dstY).
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    
                    final int faDivR = (mv & 0xff);
                    final int faDivG = ((mv >>> 8) & 0xff);
                    final int faDivB = ((mv >>> 16) & 0xff);
                    
                    // Each fa ends up equal to its mask byte: 65025/m is at least 255 for any m up
                    // to 255, so it clamps to 255, and 255*m/255 gives back m. Mask 128 gives 508,
                    // then 255, then 128.
                    int faR,faG,faB;
                    // Zero would divide by zero; MAX_VALUE clamps to 255 below and then becomes 0.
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
                    
                    // Multiplying and dividing by 255 gives back the source alpha times the mask
                    // byte, so each fb becomes 255 minus it; an opaque source with mask 64 gives
                    // 191.
                    int fbR = (255 * ((sv >>> 24) * (mv & 0xff) / 255)) / 255;
                    int fbG = (255 * ((sv >>> 24) * ((mv >>> 8) & 0xff) / 255)) / 255;
                    int fbB = (255 * ((sv >>> 24) * ((mv >>> 16) & 0xff) / 255)) / 255;
                    
                    // The product never exceeds 255, so the zero branch is not taken here.
                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;
                    
                    // Red 200, opaque source, mask 128 and destination red 100 give fa 128 and fb
                    // 127, so (25600+12700+127)/255 = 150.
                    int dr = ( ( ( (sv >>> 16)&0xff) * faR) + (((dv >>> 16)&0xff) * fbR) + 127) / 255;
                    // The source is weighted by the mask and fb by the source alpha, so the sum
                    // passes 255 only where a source channel exceeds the source alpha; the clamp
                    // guards that.
                    if (dr > 255) dr = 255;
                    int dg = ( ( ( (sv >>> 8)&0xff) * faG) + (((dv >>> 8)&0xff) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = ( ( ( (sv)&0xff) * faB) + (((dv)&0xff) * fbB) + 127) / 255;
                    if (db > 255) db = 255;
                    
                    dstRawStorage[dstix] = ( (dr << 16) | ( dg << 8) | (db) );
                    // Both indices step together and are rebuilt from y at each row, so a stride
                    // wider than the box is handled.
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
