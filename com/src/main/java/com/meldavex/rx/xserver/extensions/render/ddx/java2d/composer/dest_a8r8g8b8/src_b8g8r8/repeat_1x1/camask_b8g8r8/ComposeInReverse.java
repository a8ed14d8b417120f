/*
 * Scales each color channel of an ARGB destination by the matching mask channel and leaves alpha
 * unchanged; no source pixel is read. compose walks every pixel of the clip region, or the whole
 * drawable when none is given. It pairs each pixel with the mask pixel offset by (dstX, dstY) and
 * rewrites it in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse implements IComposer {
    /**
     * Mask with red in the low byte and blue in bits 16-23, indexed with its width as row stride.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // getData gives a copy of the mask raster, which is only read here.
        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();
        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        for ( Box box : dstClipOnSurface ) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = y * dstStride + dx1;
                // Clip boxes must lie within the mask placed at (dstX, dstY); otherwise this index
                // leaves the mask array.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++ ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // With a factor of 255, (a*255+127)/255 returns a exactly, so alpha is kept as
                    // it was.
                    int fbA = 255;
                    int fbR = mv & 0xff ;
                    int fbG = ( mv >>> 8 ) & 0xff;
                    int fbB = ( mv >>> 16 ) & 0xff;
                    int da, dr, dg, db;
                    // dst alpha
                    da = ((dv >>> 24) * fbA + 127) / 255;
                    // dst red
                    dr = ((( dv >>> 16 ) & 0xff )* fbR + 127) / 255;
                    // dst green
                    dg = ((( dv >>> 8 ) & 0xff)  * fbG + 127) / 255;
                    // dst blue
                    db = ((dv & 0xff) * fbB + 127)/ 255;
                    // Example: destination red 200 and mask red 128 give (25600+127)/255 = 100.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
