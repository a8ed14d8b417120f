/*
 * Performs the Src operator for an opaque RGB source onto an 8-bit alpha-only destination, setting
 * every covered alpha byte to 255. It takes the destination's raw byte array and stride and uses
 * the drawable's extents as the clip when none is given. Each clip box is cut to the source
 * rectangle shifted into destination space, and each row in that span is filled. Neither source
 * pixels nor old destination values are read.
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

public class ComposeSrc implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Without a clip, the whole destination drawable's extents form a single region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        int sx = srcX, sy = srcY;
        int dx = dstX, dy  = dstY;
        int sx1 = sx, sy1 = sy, sx2, sy2;

        // A negative source origin is clamped to zero, and the destination start moves forward by
        // the same amount.
        if (sx1 < 0) {
            dx += -sx1; sx1 = 0;
        }
        if (sy1 < 0) {
            dy += -sy1; sy1 = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        sx2 = srcPicture.getDrawable().getWidth() + translation.x;
        sy2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This is the shift from source coordinates to destination coordinates, used to map the
        // source rectangle onto each box.
        int deltaDstX = dx - sx1;
        int deltaDstY = dy - sy1;

        for (Box box : dstClipOnSurface) {
            int l = box.getX1();
            int t = box.getY1();
            int r = box.getX2();
            int b = box.getY2();

            // When the mapped source rectangle misses the box, l ends at or past r, or t at or
            // past b, and the loops below write nothing.
            if (l < sx1 + deltaDstX)
                l = sx1 + deltaDstX;
            if (t < sy1 + deltaDstY)
                t = sy1 + deltaDstY;

            if (r > sx2 + deltaDstX)
                r = sx2 + deltaDstX;
            if (b > sy2 + deltaDstY)
                b = sy2 + deltaDstY;

            for (int y = t; y < b; y++) {
                // With one byte per pixel, the row start index is y times the stride plus l.
                int dstix = y * dstStride + l;

                // An opaque source fully replaces the destination alpha
                for (int x = l; x < r; x++, dstix++) {
                    dstRawStorage[dstix] = (byte) 0xFF;
                }
            }
        }
    }
}
