/*
 * Composites a solid source color through a per-channel mask into an int-packed destination, in
 * place. compose reads only the first source pixel and copies the mask raster. It then walks each
 * clip box row by row, or the whole drawable when no clip is given, moving destination and mask
 * indexes together. Per channel, the masked source is added at full weight to the destination
 * scaled by the inverted mask over destination alpha, and the sum is clamped to 255.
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
 * Adds the solid source color weighted by the mask to the destination, where the destination is scaled
 * by the inverted mask channel over destination alpha.
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Per-channel mask with red in the low byte; it must be backed by a DataBufferInt, and its
     * width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY ) {
        // Src is just a color source ( 1x1 repeat )
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read; the source is a 1x1 color.
        int sv = srcRawStorage[0];
        // getData copies the raster on each call, so the mask is read from a snapshot.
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
                // Mask pixel (0,0) sits at (dstX, dstY), so a clip box outside the mask at that
                // offset indexes out of range.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++ ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Zero destination alpha would divide by zero; MAX_VALUE is clamped to 255
                    // below.
                    int fbDiv = ( dv >>> 24 );
                    // fbA is 0 for any nonzero destination alpha and 255 when it is zero; either
                    // way alpha ends at 255 below.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0/ fbDiv;
                    // Example: mask red 128 over alpha 255 gives 255*127/255 = 127; over alpha 64
                    // it gives 505, clamped to 255.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ( mv & 0xff ))/ fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (( mv >>> 8) & 0xff ))/ fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (( mv >>> 16) & 0xff ))/ fbDiv;
                    if ( fbA > 255 ) { fbA = 255; }
                    if ( fbR > 255 ) { fbR = 255; }
                    if ( fbG > 255 ) { fbG = 255; }
                    if ( fbB > 255 ) { fbB = 255; }
                    // Example for red: source 200 under mask 200 gives a source term of 157;
                    // destination red 100 at alpha 255 gets fbR 55, so dr = (40035 + 5500 + 127) /
                    // 255 = 179.
                    int da, dr, dg, db;
                    // dst alpha
                    da = (255 * 255 + (((dv >>> 24) * fbA) + 127) ) / 255;
                    // The numerator is at least 65152, so da is always 255 after this clamp.
                    if ( da > 255 ) { da = 255; }
                    // dst red
                    dr = ( 255 * ( ((( sv & 0xff ) * (mv&0xff) + 127) / 255) ) + ((( (dv >>> 16) & 0xff )* fbR) + 127) ) / 255;
                    // Without the clamp, bits above 8 would spill into the neighboring channel
                    // when packed.
                    if ( dr > 255 ) { dr = 255; }
                     // dst greeen
                    dg = ( 255 * ( ((( ( sv >>> 8 ) & 0xff ) * ((mv>>>8)&0xff) + 127) / 255) ) + ((( (dv >>> 8) & 0xff) * fbG) + 127) ) / 255;
                    if ( dg > 255 ) { dg = 255; }
                     // dst blue
                    db = ( 255 * ( ((( ( sv >>> 16 ) & 0xff ) * ((mv>>>16)&0xff) + 127) / 255) ) + ( ( (dv) & 0xff) * fbB + 127) ) / 255;
                    if ( db > 255 ) { db = 255; }
                    // Destination red is packed into bits 16-23, while the source and mask keep
                    // red in the low byte.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
