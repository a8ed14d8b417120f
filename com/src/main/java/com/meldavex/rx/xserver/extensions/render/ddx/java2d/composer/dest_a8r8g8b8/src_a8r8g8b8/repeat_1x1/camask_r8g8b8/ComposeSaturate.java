/*
 * Applies the saturate blend from one solid source pixel onto an ARGB destination through a mask
 * with separate red, green and blue coverage. compose reads the destination, source and mask int
 * arrays, uses the drawable's full extents when no clip is given, and visits each clip box row by
 * row. For each pixel the source is scaled by FA, the largest factor that still fits into the
 * destination's free alpha 255-DA, while the destination is kept whole. The alpha channel uses the
 * source alpha alone, and each colour uses the source alpha times its own mask channel.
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

public class ComposeSaturate implements IComposer {
    /**
     * Per-channel mask; only its red, green and blue bytes are read.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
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
        // Only the first source pixel is read, and it stands for the whole repeated source.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null) {
            final IRegionFactory regionFactory = RegionFactory.getInstance();
            // With no clip region, every pixel of the destination drawable is composed.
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
                // Mask coordinates are destination coordinates minus (dstX, dstY), so the mask's
                // top-left corner lands at that point.
                int maskix = ((y-dstY)*maskStride)+(x1-dstX);

                for(int x=x1; x<x2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int faDivA = sv>>>24;
                    final int faDivR = (sv>>>24)*((mv>>>16)&0xff);
                    final int faDivG = (sv>>>24)*((mv>>>8)&0xff);
                    final int faDivB = (sv>>>24)*(mv&0xff);

                    // FA per channel is (255 - DA) times 255*255 over the source alpha times the
                    // mask channel, capped at 255. With DA=191, SA=255 and mask R=128, faR =
                    // 4161600/32640 = 127. Alpha divides by the source alpha instead.
                    int faA = (faDivA==0)?Integer.MAX_VALUE:(255*(255-(dv>>>24))/faDivA);
                    // A zero mask channel or source alpha would divide by zero, so it takes
                    // MAX_VALUE and the cap below turns it into 255.
                    int faR = (faDivR==0)?Integer.MAX_VALUE:(65025*(255-(dv>>>24))/faDivR);
                    int faG = (faDivG==0)?Integer.MAX_VALUE:(65025*(255-(dv>>>24))/faDivG);
                    int faB = (faDivB==0)?Integer.MAX_VALUE:(65025*(255-(dv>>>24))/faDivB);
                    // The caps keep FA a valid 0..255 factor, which also keeps the products below
                    // from overflowing int when MAX_VALUE was chosen.
                    faA = (faA>255)?255:faA;
                    faR = (faR>255)?255:faR;
                    faG = (faG>255)?255:faG;
                    faB = (faB>255)?255:faB;

                    // DA=SA*FA+DA*FB
                    int da =  ((sv>>>24)*faA)  + (255*(dv>>>24))+ 127;
                    // Example: SA=255 and DA=191 give faA=64, and (16320+48705+127)/255 = 255, so
                    // the free alpha is exactly filled.
                    da /= 255;
                    da = (da>255)?255:da;

                    // DR=SR*FA+DR*FB (color is premultiplied)
                    int dr =  (((((sv>>>16)&0xff)*((mv>>>16)&0xff)+127)/255)*faR) + (255*((dv>>>16)&0xff)) + 127;
                    // The source red is first masked and rounded, then scaled by faR. For example,
                    // SR=200 with a full mask, SA=255, DA=0 and DR=10 gives (200*255+2550+127)/255
                    // = 210.
                    dr /= 255;
                    dr = (dr>255)?255:dr;

                    int dg =  (((((sv>>>8)&0xff)*((mv>>>8)&0xff)+127)/255)*faG) + (255*((dv>>>8)&0xff)) + 127;
                    dg /= 255;
                    dg = (dg>255)?255:dg;

                    int db =  (((((sv)&0xff)*((mv)&0xff)+127)/255)*faB) + (255*((dv)&0xff)) + 127;
                    db /= 255;
                    db = (db>255)?255:db;

                    // The clamped channels are repacked as ARGB and stored back in place.
                    dstRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
