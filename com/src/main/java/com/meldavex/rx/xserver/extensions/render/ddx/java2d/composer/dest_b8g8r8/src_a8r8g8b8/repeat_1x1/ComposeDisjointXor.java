/*
 * Combines the source's first-pixel colour with each clipped destination pixel using two weights,
 * fa for the source and fb for the destination, both derived from the source alpha alone. compose
 * fetches the single source value and uses the destination drawable's extents when the clip is
 * null. It rewrites every pixel of each clip box in the destination int array, with red read from
 * and written to the low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer {
    @Override
    public void compose(final Picture sourcePicture, final Picture destinationPicture,
                        Region dstClipOnSurface, final int xSource,
                        final int ySource, final int xDest, final int yDest) {

        final IDDXDrawable dstDDXDrawable = destinationPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = sourcePicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer dstSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int dstStorage[] = (int[]) dstSurfaceBuffer.getRawStorage();
        final int dstInc = dstSurfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcSurfaceBuffer = srcDDXDrawable.getBuffer();
        final int srcStorage[] = (int[]) srcSurfaceBuffer.getRawStorage();
        int sv = srcStorage[0];
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    destinationPicture.getDrawable().getDrawableExtents());
        }
        for (Box rect : dstClipOnSurface) {
            short dstX1 = rect.getX1();
            short dstY1 = rect.getY1();
            short dstX2 = rect.getX2();
            short dstY2 = rect.getY2();

            int x, y;
            for (y = dstY1; y < dstY2; y++) {
                for (x = dstX1; x < dstX2; x++) {
                    int d;
                    int dstix = (y * dstInc + x);
                    int dv = dstStorage[dstix];

                    int _t = sv >>> 24;
                    // fa is 0x7fffffff, clamped to 0xff below, only when the source alpha is 0.
                    // Any other alpha makes 0 / _t equal 0.
                    int fa = _t == 0 ? 0x7fffffff : 0 / _t; // convert to [0..0xff] scale.
                    if (fa > 0xff) fa = 0xff;

                    // fb is 255 minus the source alpha: alpha 0 gives 255 and alpha 255 gives 0.
                    int fb = 255 * ((255 - ((sv >>> 24)))) / 0xff;
                    if (fb > 0xff) fb = 0xff;

                    // At alpha 0 both weights are 255 and the channels add: source red 100 with
                    // destination red 200 gives 300, clamped to 255. At alpha 255 both weights are
                    // 0 and the pixel becomes 0. At alpha 128 only the destination term survives,
                    // scaled by 127/255.
                    int R = ((((sv >>> 16) & 0xff) * fa + (dv & 0xff) * fb) + 0x7f) / 0xff;
                    if (R > 0xff) R = 0xff;

                    int G = ((((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb) + 0x7f) / 0xff;
                    if (G > 0xff) G = 0xff;

                    int B = (((sv & 0xff) * fa + ((dv >>> 16) & 0xff) * fb) + 0x7f) / 0xff;
                    if (B > 0xff) B = 0xff;

                    d = R | G << 8 | B << 16;
                    dstStorage[dstix] = d;
                }

            }
        }
    }
}
