/*
 * Walks each clip box row by row, pairing every destination pixel with the mask pixel at the same
 * offset from (dstX, dstY). It scales each destination channel in place by 255 minus the product
 * of the one source bit and the matching mask channel. compose reads the source bit once, before
 * the loops, so a single source value applies to the whole clip. Each written pixel loses its top
 * byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Composes onto a b8g8r8 destination using the r8g8b8 mask. Each destination channel is scaled by
 * 255 minus the source bit times the matching mask channel.
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Component-alpha mask whose red, green and blue bytes each weight one destination channel.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
        
        // A DataBufferInt-backed mask is required by the cast, and the mask width is its row
        // stride.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // Without a clip, the drawable's full extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            
            for(int y = dy1; y < dy2; y++) {
                int dstix  = y * dstStride + dx1;
                // Mask (0, 0) is aligned to surface point (dstX, dstY), so a clip box reaching
                // outside the mask makes the read throw.
                int maskix = (y - dstY) * maskStride + dx1 - dstX;
                for(int x = dx1; x < dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int fbDiv = 255; int fbR, fbG, fbB;
                    // This equals 255 minus the source bit times the mask channel, in 0..255. Mask
                    // 0 or a clear bit keeps dst unchanged; with the bit set, mask 0x40 gives 191.
                    fbR = (255 * (fbDiv - sv * ((mv>>>16) & 0xff)))/ fbDiv;
                    fbG = (255 * (fbDiv - sv * ((mv>>> 8) & 0xff)))/ fbDiv;
                    fbB = (255 * (fbDiv - sv * ((mv>>> 0) & 0xff)))/ fbDiv;
                    if (fbR > 0xff)
                        fbR = 0xff;
                    if (fbG > 0xff)
                        fbG = 0xff;
                    if (fbB > 0xff)
                        fbB = 0xff;
                    
                    
                    
                    final int r,g,b;;
                    // Destination bits 0 to 7 use mask bits 16 to 23, and the reverse holds for
                    // bits 16 to 23. Adding 127 rounds, so a byte of 255 with factor 191 gives
                    // (48705 + 127) / 255 = 191.
                    r = ((((dv>>> 0)&0xff) * fbR) + 127)/255;
                    g = ((((dv>>> 8)&0xff) * fbG) + 127)/255;
                    b = ((((dv>>>16)&0xff) * fbB) + 127)/255;
                    
                    // The repacked pixel has a zero top byte.
                    dstRawStorage[dstix] = (b<<16)|(g<<8)|(r);
                    
                    // Advancing both indexes together keeps the mask aligned with the destination
                    // across the row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
