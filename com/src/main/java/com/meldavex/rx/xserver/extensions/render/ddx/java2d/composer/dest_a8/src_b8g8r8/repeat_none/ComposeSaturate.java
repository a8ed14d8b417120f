/*
 * Applies the Saturate operator to an 8-bit alpha destination from an opaque source that has no
 * alpha channel. The clip defaults to the destination drawable's extents, and negative source
 * offsets are pushed onto the destination origin. Each clip box is clamped to where the source
 * lands in destination space, and then its bytes are rewritten in place. Only the source's size
 * and surface translation are used; its pixels are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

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
        IDDXDrawable ddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = ddxDrawable.getBuffer();

        byte[] dstRaw = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcMaxX and srcMaxY are the source's exclusive right and bottom edges: its width and
        // height offset by its surface translation.
        Point st = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcMaxX = srcPicture.getDrawable().getWidth() + st.x;
        int srcMaxY = srcPicture.getDrawable().getHeight() + st.y;

        int xToDest = dstX - srcX;
        int yToDest = dstY - srcY;

        for (Box r : dstClipOnSurface) {
            int leftX    = r.getX1();
            int topY     = r.getY1();
            int rightX    = r.getX2();
            int bottomY   = r.getY2();

            // Each clip box is narrowed so it starts no earlier than dstX, dstY and ends no later
            // than the source edges shifted by xToDest and yToDest. A box that this empties gives
            // the loops below no iterations.
            if (leftX < srcX + xToDest) {
                leftX = srcX + xToDest;
            }
            if (topY < srcY + yToDest) {
                topY = srcY + yToDest;
            }
            if (rightX > srcMaxX + xToDest) {
                rightX = srcMaxX + xToDest;
            }
            if (bottomY > srcMaxY + yToDest) {
                bottomY = srcMaxY + yToDest;
            }

            for (int y = topY; y < bottomY; y++) {
                // Each pixel is one byte, so the row index starts at y * dstStride + leftX and
                // steps by one.
                int dstix    = y * dstStride + leftX;
                for (int x = leftX; x < rightX; x++) {
                    byte dv = dstRaw[dstix];

                    //Fa*Sa+ Fb*Da
                    //Fa = min(1, (1-Da)/Sa)
                    //Fb = 1
                    int faDiv = 255;
                    // With Sa taken as full (255), min(1, (1-Da)/Sa) scaled to bytes is 255 * (255
                    // - d) / 255, which equals 255 - d. For d = 100 this gives fa = 155, and res =
                    // 155 + 100 = 255.
                    int fa = 255 * (255 - (0xff & dv)) / 255;
                    if (fa > 255) {
                        fa = 255;
                    }
                    int da = (0xff & dv);
                    int res = fa + da;
                    if (res > 255) {
                        res = 255;
                    }

                    dstRaw[dstix] = (byte)res;

                    dstix++;
                }
            }
        }
    }
}
