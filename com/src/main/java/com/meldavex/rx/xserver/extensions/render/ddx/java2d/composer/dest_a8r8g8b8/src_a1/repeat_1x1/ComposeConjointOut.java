/*
 * Composites a single-bit source value over a clip region of a 32-bit destination buffer, writing
 * only a new alpha and clearing the colour bits of each pixel. The source bit is read once from
 * the first storage word. For each pixel, the factor fa comes from the destination alpha, and the
 * result alpha is the source alpha scaled by fa. With a source of 0 every pixel becomes zero; with
 * 1, alpha becomes 255 minus the old alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer {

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
                int da;

                    dstix = y * stride + dx1;

                    for ( int x = dx1; x < dx2; x++ ) {
                            dv = pixels[dstix];

                            // faDiv is 0 or 255, and it is the same for every pixel because sv
                            // never changes.
                            faDiv = 255 * sv;

                            // Saturate the values
                            fa = faDiv == 0 ? Integer.MAX_VALUE : ((255 * (dv >>> 24))/faDiv) ;

                            fa = fa > 255 ? 0 : 255 - fa;

                            // With sv 1 this reduces to fa itself, so alpha 64 yields 191 and the
                            // pixel 0xBF000000.
                            da = ((((sv * 255) * fa) + 127) / 255);

                            // Red, green and blue are written as zero for every pixel.
                            pixels[dstix] = ((da << 24) );

                    dstix += 1;
                }
            }
        }
    }
}
