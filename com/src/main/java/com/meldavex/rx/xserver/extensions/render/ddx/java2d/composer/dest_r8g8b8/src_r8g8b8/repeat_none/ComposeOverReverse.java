/*
 * Rewrites destination pixels in place, keeping their red, green and blue bytes and zeroing the
 * top byte. It does so over the part of the destination clip covered by the mapped source
 * rectangle. The source picture supplies only its dimensions and surface translation for the
 * clamping, and its storage is never fetched. Pixels outside that rectangle or outside the clip
 * keep their full value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Reverse over composer: keeps the destination colors and drops their alpha.
 */
public class ComposeOverReverse implements IComposer {

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Without a clip, the whole drawable's extents become the single region to walk.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        // if source coordinate is negative, then we draw part, but not all data...
        if (srcX < 0) {
            // For example, srcX -4 and dstX 0 become srcX 0 and dstX 4, so the area clamped below
            // starts four columns to the right.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source TIE in it's surface is possibly != (0,0)...
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // correct composing origin...
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            // absolute coordinates...
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // apply source limits...
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            // After the adjustment, srcY + toDestY equals dstY, so rows above dstY are excluded,
            // and the same holds for columns left of dstX.
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = (dstStride * y) + dx1;
                for (int x = dx1; x < dx2; x++) {
                    // The same pixel is read and written back, so for example 0xFF405060 becomes
                    // 0x00405060.
                    int dv = dstRawStorage[dstix];

                    int dr = ((dv >>> 16) & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = (dv) & 0xFF;
                    // Masking each channel to 8 bits before repacking is what drops bits 24 to 31.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    ++dstix;
                }
            }
        }
    }

}
