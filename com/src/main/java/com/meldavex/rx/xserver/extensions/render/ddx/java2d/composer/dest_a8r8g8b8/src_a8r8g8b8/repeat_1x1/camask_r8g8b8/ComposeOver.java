/*
 * Blends one solid source pixel over an ARGB destination through a mask that gives red, green and
 * blue their own coverage. compose reads the destination, source and mask int arrays, uses the
 * drawable's full extents when no clip is given, and walks each clip box row by row. Each pixel's
 * alpha becomes SA+DA*(1-SA), which ignores the mask, while each colour becomes S*M+D*(1-SA*M)
 * using its own mask channel. Every result is written back into the destination storage in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeOver implements IComposer {
    /**
     * Per-channel mask; only its red, green and blue bytes are read, never its top byte.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source repeats a single pixel, so index 0 supplies the same SA, SR, SG and SB for
        // every destination pixel.
        final int sv = srcRawStorage[0];

        // The cast requires an int-packed raster; any other data buffer type throws
        // ClassCastException here.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null) {
            final IRegionFactory regionFactory = RegionFactory.getInstance();
            dstClipOnSurface = regionFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        final Iterator<Box> it = dstClipOnSurface.iterator();
        while(it.hasNext()) {
            final Box    cb = it.next();
            final int x1  = cb.getX1();
            final int y1  = cb.getY1();
            final int x2  = cb.getX2();
            final int y2  = cb.getY2();

            for(int y=y1; y<y2; y++) {
                int dstix = (y*dstStride)+x1;
                // The mask's origin sits at (dstX, dstY) on the surface: with dstX=10, dstY=5 and
                // maskStride=20, row y=7 starting at x1=12 reads mask index 2*20+2 = 42.
                int maskix = ((y-dstY)*maskStride)+(x1-dstX);

                for(int x=x1; x<x2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int fbA = 0xff-(sv>>>24);
                    // Each colour channel's FB is the inverse of source alpha times its mask channel:
                    // mask 0 keeps that destination channel whole, mask 255 scales it by 1-SA.
                    final int fbR = 0xff-(((sv>>>24)*((mv>>>16)&0xff)+127)/255);
                    final int fbG = 0xff-(((sv>>>24)*((mv>>>8)&0xff)+127)/255);
                    final int fbB = 0xff-(((sv>>>24)*(mv&0xff)+127)/255);

                    // DA=SA*FA+DA*FB
                    int da =  (sv>>>24)*255     + ((dv>>>24)*(fbA)) + 127;
                    // Adding 127 before dividing rounds to nearest: SA=128 over DA=255 gives
                    // (32640+32385+127)/255 = 255.
                    da /= 255;
                    // The clamp keeps each channel within eight bits, so packing cannot spill into
                    // the neighbouring byte.
                    da = (da>255)?255:da;

                    // DR=SR*FA+DR*FB (color is premultiplied)
                    int dr =  ((sv>>>16)&0xff)*((mv>>>16)&0xff)     + (((dv>>>16)&0xff)*(fbR)) + 127;
                    // Example: SR=255, mask R=128, DR=0 gives (32640+127)/255 = 128, so the mask
                    // channel scales the source colour directly.
                    dr /= 255;
                    dr = (dr>255)?255:dr;

                    int dg =  ((sv>>>8)&0xff)*((mv>>>8)&0xff)     + (((dv>>>8)&0xff)*(fbG)) + 127;
                    dg /= 255;
                    dg = (dg>255)?255:dg;

                    int db =  ((sv)&0xff)*(mv&0xff)     + (((dv)&0xff)*(fbB)) + 127;
                    db /= 255;
                    db = (db>255)?255:db;

                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
