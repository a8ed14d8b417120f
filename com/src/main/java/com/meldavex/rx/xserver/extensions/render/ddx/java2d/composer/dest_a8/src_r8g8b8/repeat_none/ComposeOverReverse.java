/*
 * Blends a source with no alpha channel under an 8-bit alpha-only destination, rewriting only the
 * destination's alpha bytes in place. The destination buffer's raw byte array and stride are read
 * once. The clip region, or the destination drawable's extents when none is given, is then walked
 * box by box. Each box is cut to the source rectangle mapped into destination coordinates, and
 * every byte inside it is updated. Source pixels are never read, because an RGB source counts as
 * fully opaque.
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

public class ComposeOverReverse implements IComposer {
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

        // A negative source origin is clamped to zero and the destination start moves right by the
        // same amount. For example, srcX -3 with dstX 10 gives sx1 0 and dx 13.
        if (sx1 < 0) {
            dx += -sx1; sx1 = 0;
        }
        if (sy1 < 0) {
            dy += -sy1; sy1 = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        sx2 = srcPicture.getDrawable().getWidth() + translation.x;
        sy2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This is the offset from source space to destination space. In the example above
        // deltaDstX is 13, so each box is cut to start no further left than x 13.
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
                // The buffer holds one byte per pixel, so a row starts at y times the stride plus
                // the left edge.
                int dstix = y * dstStride + l;

                for (int x = l; x < r; x++, dstix++) {
                    byte dv = dstRawStorage[dstix];

                    // Porter-Duff OverReverse with an opaque source: da = dst + (1 - dst)
                    int fa = 255 - (dv & 0xFF);
                    // dst plus (255 - dst) is 255 for any byte value. For example, dst 100 gives
                    // fa 155 and da 255.
                    int da = ((dv & 0xFF) + (fa));

                    if (da > 255)
                        da = 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
