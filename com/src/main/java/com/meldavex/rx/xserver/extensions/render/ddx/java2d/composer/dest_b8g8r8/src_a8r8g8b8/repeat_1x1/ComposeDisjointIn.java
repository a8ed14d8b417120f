/*
 * Writes the Disjoint In result of one repeated source pixel into every pixel of a b8g8r8
 * destination within the clip, without reading the destination. The weight depends only on source
 * alpha. With destination alpha taken as 1, any nonzero alpha copies the source color, and alpha 0
 * writes black.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        int sv;
        // This is the single source pixel, reused for every destination pixel, with alpha in the
        // top byte.
        sv = srcRawStorage[0];
        int dstix;
        int b, g, r;
        int x, y;
        int dx1, dy1, dx2, dy2;

        // A null clip stands for the whole destination drawable, built from its extents.
        if (dstClipOnSurface == null) {
            IRegionFactory rFactory = RegionFactory.getInstance();
            dstClipOnSurface = rFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box b1 : dstClipOnSurface) {
            dx1 = b1.getX1();
            dy1 = b1.getY1();
            dx2 = b1.getX2();
            dy2 = b1.getY2();

            for (y = dy1; y < dy2; y++) {
                // Box ends are exclusive, and the stride is in int elements, so this is the index
                // of the box's first pixel in row y.
                dstix = y * dstStride + dx1;
                for (x = dx1; x < dx2; x++) {
                    // Here sa holds a weight, not the alpha. Alpha 0 takes the max-value branch,
                    // which the next line turns into 0; any other alpha gives 0 / sa = 0, which
                    // becomes 255.
                    int sa = sv >>> 24 == 0 ? 0x7fffffff : (0 << 8) / (sv >>> 24);
                    sa = sa > 255 ? 0 : 255 - sa;

                    // With weight 255, (c * 255 + 127) / 255 = c. For example, 77 gives 19762 /
                    // 255 = 77.
                    r = ((sv >>> 16 & 0xff) * sa + 0x7f) / 255;
                    g = ((sv >>> 8 & 0xff) * sa + 0x7f) / 255;
                    b = ((sv & 0xff) * sa + 0x7f) / 255;

                    // Source red, taken from bits 16 to 23, goes to the destination's low byte,
                    // and blue goes to bits 16 to 23.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;

                    dstix++;
                }
            }
        }
    }
}
