/*
 * Sets to zero every destination pixel inside the clip region, or inside the whole drawable when
 * the clip is null, walking each box row by row over the destination int buffer. A mask element
 * aligned at dstX, dstY is read for each pixel but no source pixel is read, so the written value
 * never depends on source or mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            final int srcX,
            final int srcY,
            final int dstX,
            final int dstY){

        IDDXDrawable         surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer       surfaceBuffer = surfaceOwner.getBuffer();
        int[]                dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int                  dstStride     = surfaceBuffer.getStorageStride();

        // getData copies the mask raster, and the cast needs an int-backed image. The per-pixel
        // mask reads must stay in bounds, or they throw.
        int[] maskRawStorage    = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int   maskStride        = maskImage.getWidth();

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box:dstClipOnSurface){
            final int dx1=box.getX1();
            final int dy1=box.getY1();
            final int dx2=box.getX2();
            final int dy2=box.getY2();

            for( int y=dy1;y<dy2;y++ ){
                // Rows start at y times the stride plus the box's left edge, and x2 and y2 are
                // exclusive.
                int dstix=y*dstStride+dx1;
                int maskix=(y-dstY)*maskStride+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,dstix++,maskix++){
                    final int mv= maskRawStorage[maskix];
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
