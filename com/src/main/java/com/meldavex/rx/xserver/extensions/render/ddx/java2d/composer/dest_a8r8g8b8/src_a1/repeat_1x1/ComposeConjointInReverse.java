/*
 * Composites a single-bit source value onto every pixel of a 32-bit destination buffer inside a
 * clip region, rewriting the pixels in place. The source is read once, as the top bit of its first
 * storage word, so the same 0 or 1 applies to every pixel. The clip boxes are walked row by row,
 * and each pixel's four 8-bit channels are scaled by a per-pixel factor fb. With a source of 1, fb
 * saturates to 255 and pixels stay as they were; with 0, pixels become zero, except those whose
 * alpha is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer {

    @Override
    public void compose(Picture src, Picture dst, Region clipRegion, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable surfaceOwner = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = src.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] pixels = (int[])surfaceBuffer.getRawStorage();
        int stride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcPixels = (int[])srcBuffer.getRawStorage();

        // Because repeat == 1x1 the single source pixel applies to every destination pixel
        int sv0 = (srcPixels[0] >>> 31);
        int sv = sv0;

        if ( clipRegion == null) {
            // A null clip means the whole drawable; each box is half-open, running from x1 up to
            // but not including x2.
            clipRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for ( Box b : clipRegion ) {
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();

            for ( int y = dy1; y < dy2; y++ ) {
                int fb,fbDiv;
                int dstix;
                int dv;
                int da,dr,dg,db;

                    // Boxes index the raw storage directly: stride counts ints per row, and dstix
                    // then steps by one per column.
                    dstix = y * stride + dx1;

                    for ( int x = dx1; x < dx2; x++ ) {
                            dv = pixels[dstix];

                            fbDiv = (dv >>> 24);

                            // Saturate the values
                            fb = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (sv * 255)) / fbDiv) ;

                            if(fb > 255){
                                fb = 255;
                            };

                            // Adding 127 before dividing by 255 rounds; with fb 255 each channel v
                            // comes back exactly, since v*255+127 stays below (v+1)*255.
                            da = ((((dv >>> 24) * fb) + 127) / 255);
                            dr = ((((dv >>> 16) & 0xff) * fb) + 127) / 255;
                            dg = ((((dv >>> 8) & 0xff) * fb) + 127) / 255;
                            db = (((dv & 0xff) * fb) + 127) / 255;
                    pixels[dstix] = (((da << 24) | (dr << 16) | (dg << 8) | db));

                    dstix += 1;
                }
            }
        }
    }
}
