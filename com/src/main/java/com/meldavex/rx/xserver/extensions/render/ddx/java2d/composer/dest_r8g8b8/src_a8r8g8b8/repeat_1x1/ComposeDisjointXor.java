/*
 * Combines the first source pixel with every destination pixel inside the clip using two weights,
 * fa for the source and fb for the destination. Both weights come from the source alpha alone.
 * compose resolves both pictures to int-array buffers and uses the drawable extents when the clip
 * is null. It rewrites each clip box row by row in place, clamping each channel to 255 before
 * packing as 0x00RRGGBB.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer {
    public ComposeDisjointXor () {
        super();
    }

    @Override
    public void compose (final Picture srcPicture,
                         final Picture dstPicture,
                         Region dstClipOnSurface,
                         final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int [])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int [])srcBuffer.getRawStorage();

        // This one value serves as the source for every destination pixel.
        final int sv = srcRawStorage[0];

        if (null == dstClipOnSurface) {
            dstClipOnSurface = RegionFactory.getInstance()
                .createRegion (dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1 ; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int faDiv = (sv >>> 24);
                    // destination has no alpha channel, so (1 - dst alpha) is always 0
                    int fa = faDiv == 0 ? Integer.MAX_VALUE: (0 / faDiv);
                    if (fa > 255) {
                        fa = 255;
                    }
                    // fb is 255 minus source alpha, so alpha 0 keeps the destination at full
                    // weight and alpha 255 removes it.
                    int fb = 255 * (255 - (sv >>> 24)) / 255;
                    if (fb > 255) {
                        fb = 255;
                    }
                    // With alpha 0 both weights are 255 and the channels add: source 100 and
                    // destination 200 give (25500+51000+127)/255 = 300, which is clamped to 255
                    // next.
                    int dr = (((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 0x7f) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb + 0x7f) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = (((sv) & 0xff) * fa + ((dv) & 0xff) * fb + 0x7f) / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    // Each channel is at most 255 here, so the shifts cannot overlap.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                    ++dstix;
                }
            }
        }
    }
}
