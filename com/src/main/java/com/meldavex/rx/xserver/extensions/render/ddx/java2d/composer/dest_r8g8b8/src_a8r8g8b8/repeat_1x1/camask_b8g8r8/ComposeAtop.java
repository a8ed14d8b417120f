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
 * Atop = [dst * (1-src.a*mask.a) + src * mask.a]
 */
public class ComposeAtop implements IComposer {
    
    private final BufferedImage maskImage;
    
    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Blends one repeated source pixel, weighted by the mask, into the destination, box by box over
     * the clip. Each destination channel is weighted by 255 minus the source alpha times the
     * matching mask channel. The alpha byte of every written pixel is zero.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source repeats a single pixel, so it is read once from element 0 and used for every
        // destination pixel.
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
                // Mask coordinates are destination coordinates minus dstX and dstY. Every clip box
                // must lie inside the mask at that offset, or the index leaves the array.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    
                    // The mask low byte weights red and bits 16 to 23 weight blue.
                    final int fbR = 255 - (sv >>> 24) * (mv & 0xff) / 255;
                    final int fbG = 255 - (sv >>> 24) * ((mv >>> 8) & 0xff) / 255;
                    final int fbB = 255 - (sv >>> 24) * ((mv >>> 16) & 0xff) / 255;
                    
                    int dr = ( (((sv >>> 16)&0xff) * (mv & 0xff)) + (((dv >>> 16)&0xff) * fbR) + 127) / 255;
                    // The source is weighted by the mask and fb by the source alpha, so the sum
                    // passes 255 only where a source channel exceeds the source alpha; the clamp
                    // guards that.
                    if (dr > 255) dr = 255;
                    int dg = ( (((sv >>> 8)&0xff) * ((mv >>> 8) & 0xff)) + (((dv >>> 8)&0xff) * fbG) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = ( ((sv&0xff) * ((mv >>> 16) & 0xff)) + ((dv&0xff) * fbB) + 127) / 255;
                    if (db > 255) db = 255;
                    
                    dstRawStorage[dstix] = ( (dr << 16) | ( dg << 8) | (db) );
                    
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
