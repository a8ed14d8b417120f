/*
 * Scales each destination pixel of an a8r8g8b8 surface in place by one minus the matching mask
 * channel, ignoring the source picture. compose visits every box of the clip region row by row, or
 * the drawable's full extents when the clip is null. It advances a destination index and a mask
 * index together; the mask is addressed relative to (dstX, dstY), with its width as the stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOutReverse implements IComposer {

    /**
     * The red factor is in the low byte, green in the next byte and blue in bits 16–23; the mask
     * raster must be int-backed for the cast in compose.
     */
    private final BufferedImage maskImage;
    
    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                // There are no bounds checks, so the clip boxes must lie inside the mask placed at
                // (dstX, dstY).
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // With fbA 0, every written pixel gets alpha (a*0 + 127)/255 = 0.
                    int fbA = 0;
                    int fbR = 255 - (mv & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - ((mv >>> 16) & 0xFF);

                    int da = ((dv >>> 24)*fbA + 127)/255;
                    // Example: dest red 200 under mask red 64 is scaled by 191, giving (38200 +
                    // 127)/255 = 150.
                    int dr = (((dv >>> 16) & 0xFF)*fbR + 127)/255;
                    int dg = (((dv >>> 8) & 0xFF)*fbG + 127)/255;
                    int db = (((dv) & 0xFF)*fbB + 127)/255;
                    
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix = dstix + 1;  
                    maskix = maskix + 1;  
                }
            }
        }
    }
}
