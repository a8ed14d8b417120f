/*
 * Applies the xor blend from one solid source pixel onto an ARGB destination through a mask with
 * separate red, green and blue coverage. compose reads the destination, source and mask int
 * arrays, falls back to the drawable's full extents when no clip is given, and visits every clip
 * box row by row. Each pixel keeps the masked source where the destination is transparent, through
 * FA=1-DA. It keeps the destination where the masked source is transparent, through a per-channel
 * FB. Every result overwrites the destination storage in place.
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

public class ComposeXor implements IComposer {

    /**
     * Per-channel mask; its top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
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
        // A single source pixel, read once, serves every destination pixel.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents are composed.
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
                // The mask is indexed in destination coordinates shifted back by (dstX, dstY), so
                // both indexes advance in step along a row.
                int maskix = ((y-dstY)*maskStride)+(x1-dstX);

                for(int x=x1; x<x2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // FA is shared by alpha and every colour channel, so a fully opaque
                    // destination pixel (DA=255) gets no source contribution.
                    final int fa = 255 - (dv>>>24);
                    // Alpha keeps the destination term, so the result alpha is SA*(255-DA)+DA*(255-SA)
                    // rounded, e.g. SA=200, DA=100: (31000+5500+127)/255 = 143.
                    final int fbA = 255 - (sv>>>24);
                    // Colour FB inverts each mask channel scaled by the source alpha, so mask 255
                    // with an opaque source removes that destination channel's contribution.
                    final int fbR = 0xff-((((mv>>>16)&0xff)*(sv>>>24)+127)/255);
                    final int fbG = 0xff-((((mv>>>8)&0xff)*(sv>>>24)+127)/255);
                    final int fbB = 0xff-(((mv&0xff)*(sv>>>24)+127)/255);

                    // DA=SA*FA+DA*FB
                    int da =  (sv>>>24)*fa     + ((dv>>>24)*(fbA)) + 127;
                    da /= 255;
                    // Clamping to 255 keeps each channel within its byte before the pack below.
                    da = (da>255)?255:da;

                    // DR=SR*FA+DR*FB (color is premultiplied)
                    int dr =  ((((sv>>>16)&0xff)*((mv>>>16)&0xff)+127)/255)*fa     + (((dv>>>16)&0xff)*(fbR)) + 127;
                    // Example: SR=255, mask R=255, SA=255, DA=0 and DR=100 give fbR=0 and
                    // (65025+0+127)/255 = 255, which fully replaces the red.
                    dr /= 255;
                    dr = (dr>255)?255:dr;

                    int dg =  ((((sv>>>8)&0xff)*((mv>>>8)&0xff)+127)/255)*fa     + (((dv>>>8)&0xff)*(fbG)) + 127;
                    dg /= 255;
                    dg = (dg>255)?255:dg;

                    int db =  ((((sv)&0xff)*((mv)&0xff)+127)/255)*fa     + (((dv)&0xff)*(fbB)) + 127;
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
