/*
 * Paints one source color through a per-channel mask into an ARGB destination, one clip box at a
 * time, using the whole drawable when no clip is given. compose reads the color once, then walks
 * each clipped destination pixel together with its mask pixel. For each pixel it derives channel
 * factors from the old destination alpha and the mask, then overwrites the pixel. Mask pixel (0,0)
 * is aligned with destination point (dstX, dstY).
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

/**
 * Fills each clipped destination pixel with one source color, with each channel scaled by the
 * matching mask channel and by a factor taken from destination alpha and that mask channel.
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask whose int pixels hold red in the low byte, green next and blue in bits 16-23; its width
     * is used as its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source word is read, so the same color applies to every pixel. Its low
        // byte is red and bits 16-23 are blue, which is the reverse of the destination's order.
        int sv = srcRawStorage[0];
        // getData returns a copy of the raster, so the mask is only read here, and the cast
        // requires an int-backed image.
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
                // The mask is offset by (dstX, dstY) in destination coordinates, so every clip box
                // must lie inside the mask's area or this index leaves the array.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++ ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = 255;
                    int faDivR = mv & 0xff;
                    int faDivG = ( mv >>> 8 ) & 0xff;
                    int faDivB = ( mv >>> 16 ) & 0xff;
                    int faA = 255 * (255 - (dv >>> 24))/ faDivA;
                    // Each channel factor is 255*(255-dstAlpha)/maskChannel, clamped to 255 below,
                    // and a zero mask channel goes straight to 255. Example: dstAlpha 128 and
                    // maskR 200 give 32385/200 = 161, while faA is 255-128 = 127.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE: 255 * (255 - (dv >>> 24))/ faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE: 255 * (255 - (dv >>> 24))/ faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE: 255 * (255 - (dv >>> 24))/ faDivB;
                    if ( faA > 255 ) { faA = 255; }
                    if ( faR > 255 ) { faR = 255; }
                    if ( faG > 255 ) { faG = 255; }
                    if ( faB > 255 ) { faB = 255; }
                    int da, dr, dg, db;
                    // dst alpha
                    da = faA;
                    // dst red
                    dr = (((( sv & 0xff ) * (mv&0xff) + 127) / 255) * faR+ 127) / 255;
                    // dst greeen
                    dg = (((( ( sv >>> 8 ) & 0xff ) * ((mv>>>8)&0xff) + 127) / 255) * faG + 127) / 255;
                    // dst blue
                    db = (((( ( sv >>> 16 ) & 0xff ) * ((mv>>>16)&0xff) + 127) / 255) * faB + 127) / 255;
                    // The +127 then /255 rounds each product. With source red 255 and mask red
                    // 200, the masked red is 200, and 200*161 rounds to 126. The old pixel is
                    // replaced entirely.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
