/*
 * Fades an ARGB destination by a per-channel mask and never reads the source color. For each pixel
 * in the clip region, compose takes the matching mask pixel and builds a factor for each channel
 * from the inverted mask channel divided by the destination alpha. It then scales the destination
 * channels by those factors and writes the result back in place.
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

public class ComposeDisjointOutReverse  implements IComposer {
    /**
     * Mask with red in the low byte and blue in bits 16-23; it is read with its width as row
     * stride and its (0,0) placed at (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();
        // With no clip, the whole drawable is processed, so the mask must cover it.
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
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++ ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbDiv = ( dv >>> 24 );
                    // fbA is 0 for any nonzero destination alpha, and a zero alpha clamps every
                    // factor to 255. Either way the alpha written below comes out as 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0/ fbDiv;
                    // Example: dstAlpha 200 and maskR 100 give 255*155/200 = 197, so destination
                    // red 180 becomes (180*197+127)/255 = 139.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ( mv & 0xff ))/ fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (( mv >>> 8) & 0xff ))/ fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (( mv >>> 16) & 0xff ))/ fbDiv;
                    if ( fbA > 255 ) { fbA = 255; }
                    if ( fbR > 255 ) { fbR = 255; }
                    if ( fbG > 255 ) { fbG = 255; }
                    if ( fbB > 255 ) { fbB = 255; }
                    int da, dr, dg, db;
                    // dst alpha
                    da = (((dv >>> 24) * fbA) + 127) / 255;
                    // dst red
                    dr = ((((dv >>> 16) & 0xff )* fbR) + 127) / 255;
                     // dst greeen
                    dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                     // dst blue
                    db = ((((dv) & 0xff) * fbB)+ 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
