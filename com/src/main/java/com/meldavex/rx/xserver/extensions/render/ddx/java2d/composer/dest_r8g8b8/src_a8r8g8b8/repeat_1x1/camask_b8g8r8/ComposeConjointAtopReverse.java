/*
 * Blends one repeated source pixel, weighted by a per-channel mask, into a 32-bit destination over
 * each box of the clip. Per channel it derives a source factor from the mask byte alone and a
 * destination factor from the source alpha times the mask byte. It then sums the weighted terms
 * with rounding and writes red, green and blue back with the alpha byte zero.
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
 *  ConjointAtopReverse = [dst * min(src.a*mask.a, 1) + src * max(1-1/mask.a, 0)] 
 */
public class ComposeConjointAtopReverse implements IComposer {
    
    /**
     * Int-packed mask read per channel: the low byte for red, bits 8 to 15 for green, bits 16 to
     * 23 for blue.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Covers the clip, or the drawable's extents when the clip is null. The mask must be
     * int-backed, and the offset from (dstX, dstY) must index inside its array.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Element 0 is the whole source: its alpha feeds fb and its colour the source term.
        final int sv = srcRawStorage[0];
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
                // Mask (0,0) sits at (dstX, dstY) on the destination.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    
                    final int faDivR = (mv & 0xff);
                    final int faDivG = ((mv >>> 8) & 0xff);
                    final int faDivB = ((mv >>> 16) & 0xff);
                    
                    // Every fa ends at 0: mask 255 gives 65025/255 = 255 and 255-255 = 0, any
                    // smaller nonzero byte gives a quotient above 255 (254 gives 256), and mask 0
                    // takes the MAX_VALUE branch. So the source colour adds nothing.
                    int faR,faG,faB;
                    // Guards the division by zero; MAX_VALUE falls into the zero case below.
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
                    
                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;
                    
                    // 255 times the source alpha times the mask byte, over 255 and 255 again, is
                    // that product itself, so the clamps below never change it.
                    int fbR = (255 * ((sv >>> 24) * (mv & 0xff) / 255)) / 255;
                    int fbG = (255 * ((sv >>> 24) * ((mv >>> 8) & 0xff) / 255)) / 255;
                    int fbB = (255 * ((sv >>> 24) * ((mv >>> 16) & 0xff) / 255)) / 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    
                    // With fa 0 this scales the destination by fb with rounding: red 200, opaque
                    // source and mask 128 give (25600+127)/255 = 100. The clamps cannot trigger,
                    // since (65025+127)/255 is 255.
                    int dr = ( (((sv >>> 16)&0xff) * faR) + (((dv >>> 16)&0xff) * fbR) + 127) / 255;
                    if (dr > 255) dr = 255;
                    int dg = ( (((sv >>> 8)&0xff) * faG) + (((dv >>> 8)&0xff) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = ( ((sv&0xff) * faB) + ((dv&0xff) * fbB) + 127) / 255;
                    if (db > 255) db = 255;
                    
                    // Packs 0x00RRGGBB, dropping the previous destination alpha.
                    dstRawStorage[dstix] = ( (dr << 16) | ( dg << 8) | (db) );
                    // Both indices step together; each row start recomputes them from y.
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
