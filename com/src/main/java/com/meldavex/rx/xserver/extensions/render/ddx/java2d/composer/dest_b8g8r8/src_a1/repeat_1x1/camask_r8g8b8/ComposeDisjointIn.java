/*
 * Sets every destination pixel inside the clip region to 0, whatever the source and mask hold, by
 * walking each clip box row by row.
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

public class ComposeDisjointIn implements IComposer {
    
    /**
     * Component-alpha mask, placed with its origin at (dstX, dstY) on the surface.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        
        // The cast requires the mask to be backed by a DataBufferInt, and its width is taken as
        // the row length.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // Without a clip, the whole drawable extent is cleared.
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
                // The mask index tracks the destination offset by (dstX, dstY), so the clip boxes
                // must lie inside the mask or the mask read throws.
                int maskix = (y - dstY) * maskStride + dx1 - dstX;
                for(int x = dx1; x < dx2; x++) {
                    final int mv = maskRawStorage[maskix];
                    
                    // Writing 0 clears all four bytes of the pixel, including the top byte.
                    dstRawStorage[dstix] = 0;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
