/*
 * Blends one source value, the first element of the source buffer, into every pixel of the
 * destination clip, or of the whole drawable when no clip is given. For each pixel, the source
 * channels get weight 255 unless source alpha is 0, and the destination channels get weight 255
 * minus source alpha. Each channel is then rounded, clamped and repacked, with red and blue
 * trading places relative to the source.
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

/**
 * Applies the single source pixel at element 0 atop each covered destination pixel.
 */
public class ComposeDisjointAtop implements IComposer {

    /**
     * srcX, srcY, dstX and dstY are not read; boxes index the destination array directly.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs int-backed storage, and the stride counts array elements per row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        int dv, sv;
        // Read once before the loops, so the source buffer needs at least one element.
        sv = srcRawStorage[0];
        int dstix;
        int b, g, r;
        int x, y;
        int dx1, dy1, dx2, dy2;

        // Only this local is replaced by the extents region; the caller's argument is unchanged.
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
                // Example: stride 100, y = 3 and dx1 = 4 give a row start of 304.
                dstix = y * dstStride + dx1;
                for (x = dx1; x < dx2; x++) {
                    dv = dstRawStorage[dstix];

                    /* sv * fa + dv * fb, with da = 1
                     * fa = 1 unless sa is 0
                     * fb = MIN (1 - sa, 1)
                     */

                    int inva = (sv >>> 24) == 0 ? 0x7fffffff : (0 << 8) / (sv >>> 24);
                    // Example: sa = 0 takes the 0x7fffffff branch and ends as 0; any other sa
                    // gives 0 / sa = 0 and ends as 255.
                    inva = inva > 255 ? 0 : 255 - inva;

                    int fbDiv = 255;
                    int fb = (255 * (255 - (sv >>> 24))) / 255;  // * 1
                    // fb is 255 - sa: sa = 0 keeps the destination whole, sa = 255 drops it.
                    fb = fb > 255 ? 255 : fb;

                    // Source red comes from bits 16..23 and pairs with destination red in bits
                    // 0..7. Example: sa = 255, s = 200, d = 80 gives (51000 + 127) / 255 = 200.
                    r = ((sv >>> 16 & 0xff) * inva + ((dv) & 0xff) * fb + 0x7f) / 255;

                    // Sums can exceed one byte: sa = 128, s = 200, d = 255 gives 327 before the
                    // clamp.
                    if (r > 255) {
                        r = 255;
                    }

                    g = ((sv >>> 8 & 0xff) * inva + ((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    if (g > 255) {
                        g = 255;
                    }

                    // Source blue is the low byte, while destination blue sits in bits 16..23.
                    b = ((sv & 0xff) * inva + ((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    if (b > 255) {
                        b = 255;
                    }

                    // Packed blue high, red low; the destination's top byte is cleared.
                    dstRawStorage[dstix] = (b << 16) | (g << 8) | r;
                    dstix++;
                }
            }
        }
    }
}
