/*
 * Applies the OverReverse operator to an 8-bit alpha destination from a source with no alpha
 * channel, changing only destination bytes. compose sets a missing clip to the destination
 * drawable's extents and moves negative source offsets onto the destination origin. It then clamps
 * each clip box to the source rectangle as placed in destination space and rewrites the bytes
 * inside that box in place. Source pixel values are never read; only the source's size and surface
 * translation decide which bytes change.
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

/**
 * Composes an opaque src onto dst alphas with the OverReverse operator
 */
public class ComposeOverReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = ddxDrawable.getBuffer();

        byte[] dstRaw = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin pushes the destination origin forward by the same amount, so
        // srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, and the destination columns with no
        // source behind them are skipped.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point st = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcMaxX = srcPicture.getDrawable().getWidth() + st.x;
        int srcMaxY = srcPicture.getDrawable().getHeight() + st.y;

        // Adding xToDest maps a source x to a destination x, so srcX + xToDest equals dstX and
        // srcMaxX + xToDest is the source's exclusive right edge in destination space.
        int xToDest = dstX - srcX;
        int yToDest = dstY - srcY;

        for (Box r : dstClipOnSurface) {
            int leftX    = r.getX1();
            int topY     = r.getY1();
            int rightX    = r.getX2();
            int bottomY   = r.getY2();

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

            // If clamping leaves left >= right or top >= bottom, these loops run zero times. Each
            // pixel is one byte, so a row starts at y * dstStride + leftX and moves one element
            // per pixel.
            for (int y = topY; y < bottomY; y++) {
                int dstix    = y * dstStride + leftX;
                for (int x = leftX; x < rightX; x++) {
                    byte dv = dstRaw[dstix];

                    //Fa*Sa+ Fb*Da
                    //Fa = 1-Da
                    //Fb = 1
                    int fa = 255 - (0xff & dv);
                    int da = (0xff & dv);
                    // fa + da is (255 - d) + d, so the sum is 255 for every d; with d = 40, fa =
                    // 215 and res = 255.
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
