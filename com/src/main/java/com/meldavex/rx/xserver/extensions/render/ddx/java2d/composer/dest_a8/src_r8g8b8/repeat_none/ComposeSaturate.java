/*
 * Applies the saturate operator for an opaque RGB source onto an 8-bit alpha-only destination,
 * updating alpha bytes in place. It takes the destination's raw bytes and stride, falls back to
 * the drawable's extents when no clip is passed, and cuts each clip box to the source area shifted
 * into destination space. Every byte in the resulting span gets the saturated sum. The source's
 * pixel data is never read; only its size and surface translation bound the area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSaturate implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        int sx = srcX, sy = srcY;
        int dx = dstX, dy  = dstY;
        int sx1 = sx, sy1 = sy, sx2, sy2;

        // A negative source start is moved to zero and the destination start shifts by the same
        // amount, keeping the two aligned.
        if (sx1 < 0) {
            dx += -sx1; sx1 = 0;
        }
        if (sy1 < 0) {
            dy += -sy1; sy1 = 0;
        }

        // The right and bottom limits are the source drawable's size plus its surface translation.
        // With width 20, translation 0 and deltaDstX 13, a box is cut at x 33.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        sx2 = srcPicture.getDrawable().getWidth() + translation.x;
        sy2 = srcPicture.getDrawable().getHeight() + translation.y;

        int deltaDstX = dx - sx1;
        int deltaDstY = dy - sy1;

        for (Box box : dstClipOnSurface) {
            int l = box.getX1();
            int t = box.getY1();
            int r = box.getX2();
            int b = box.getY2();

            if (l < sx1 + deltaDstX)
                l = sx1 + deltaDstX;
            if (t < sy1 + deltaDstY)
                t = sy1 + deltaDstY;

            if (r > sx2 + deltaDstX)
                r = sx2 + deltaDstX;
            if (b > sy2 + deltaDstY)
                b = sy2 + deltaDstY;

            for (int y = t; y < b; y++) {
                // Each pixel is one byte, so the index is the row times the stride plus the left
                // column.
                int dstix = y * dstStride + l;

                for (int x = l; x < r; x++, dstix++) {
                    byte dv = dstRawStorage[dstix];

                    // Saturate with an opaque source: fa = min(1, (1 - dst) / 1)
                    int fa = ((255 * (255 - (dv & 0xFF))) / 255);
                    if (fa > 255)
                        fa = 255;

                    int da = (dv & 0xFF) + (fa);

                    // This keeps the sum within one byte before the narrowing cast.
                    if (da > 255)
                        da = 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
