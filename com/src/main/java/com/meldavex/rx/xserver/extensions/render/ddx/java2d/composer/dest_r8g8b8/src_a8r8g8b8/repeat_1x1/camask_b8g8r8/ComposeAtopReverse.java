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
 * AtopReverse = [dst * src.a * mask.a]
 */
public class ComposeAtopReverse implements IComposer {
    
    private final BufferedImage maskImage;
    
    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    /**
     * Scales each destination channel by the source alpha times the matching mask channel; only
     * the source alpha is read. The alpha byte of every written pixel is zero.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        // The 1x1 source pixel supplies the alpha that scales each mask component.
        final int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        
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
                // Mask pixel (0,0) lines up with destination pixel (dstX, dstY). Clip boxes must
                // stay inside the mask at that offset.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    
                    // The mask low byte weights red and bits 16 to 23 weight blue.
                    final int fbR = srcA * (mv & 0xff) / 255;
                    final int fbG = srcA * ((mv >>> 8) & 0xff) / 255;
                    final int fbB = srcA * ((mv >>> 16) & 0xff) / 255;
                    
                    // Adding 127 before dividing by 255 rounds to nearest: destination 200 with an
                    // opaque source and mask 128 gives (25600+127)/255 = 100. Fb 255 keeps the
                    // channel and Fb 0 clears it, so no clamp is needed.
                    int dr = (( ((dv >>> 16)&0xff) * fbR) + 127) / 255;
                    int dg = (( ((dv >>> 8)&0xff) * fbG) + 127) / 255;
                    int db = (( (dv&0xff) * fbB) + 127) / 255;
                    
                    dstRawStorage[dstix] = ( (dr << 16) | ( dg << 8) | (db) );
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
