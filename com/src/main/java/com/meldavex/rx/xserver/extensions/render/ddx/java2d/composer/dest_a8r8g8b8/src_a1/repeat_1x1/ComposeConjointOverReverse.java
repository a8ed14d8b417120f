/*
 * Raises destination alpha by a single-bit source alpha inside a clip region of a 32-bit buffer,
 * keeping each pixel's colour bits as they are. The source bit is read once from the first storage
 * word. Per pixel, fa is computed from the destination alpha and weights the source alpha, which
 * is then added to the old alpha. With a source of 1, every pixel's alpha becomes 255; with 0,
 * pixels are left as they were.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer {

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
            clipRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for ( Box b : clipRegion ) {
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();

            for ( int y = dy1; y < dy2; y++ ) {
                int fa,faDiv;
                int dstix;
                int dv;
                int da,dr,dg,db;

                    dstix = y * stride + dx1;

                    for ( int x = dx1; x < dx2; x++ ) {
                            dv = pixels[dstix];

                            // faDiv is 0 when the source bit is clear, which sends fa through the
                            // MAX_VALUE sentinel to 0.
                            faDiv = 255 * sv;

                            // Saturate the values
                            fa = faDiv == 0 ? Integer.MAX_VALUE : ((255 * (dv >>> 24))/faDiv) ;

                            fa = fa > 255 ? 0 : 255 - fa;

                            // With sv 1: (255*(255 - a) + 255*a + 127) / 255 = 255 for any alpha
                            // a. With sv 0 the first term is zero, and the old alpha returns
                            // exactly.
                            da = ((((sv * 255) * fa) + (255 * (dv >>> 24)) + 127) / 255);

                            da = da > 255 ? 255 : da;

                            // Shift binds tighter than &, so each expression extracts one byte,
                            // and colour passes through unscaled.
                            dr = dv >>> 16 & 0xff ;
                            dg = dv >>> 8 & 0xff ;
                            db = dv & 0xff ;
                    pixels[dstix] = (((da << 24) | (dr << 16) | (dg << 8) | db));

                    dstix += 1;
                }
            }
        }
    }
}
