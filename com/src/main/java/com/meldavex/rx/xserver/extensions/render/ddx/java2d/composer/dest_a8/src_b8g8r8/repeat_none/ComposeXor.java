/*
 * Applies the Xor operator to an 8-bit alpha destination from a source with no alpha channel,
 * turning each covered destination alpha into 255 minus its old value. compose sets a missing clip
 * to the destination drawable's extents and moves negative source offsets onto the destination
 * origin. It clamps each clip box to the source rectangle in destination space, then rewrites that
 * box's bytes in place, row by row.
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

public class ComposeXor implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = ddxDrawable.getBuffer();

        byte[] dstRaw = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting both origins by the same amount keeps them aligned; srcX = -4, dstX = 0 becomes
        // srcX = 0, dstX = 4.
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

        int xToDest = dstX - srcX;
        int yToDest = dstY - srcY;

        for (Box r : dstClipOnSurface) {
            int leftX    = r.getX1();
            int topY     = r.getY1();
            int rightX    = r.getX2();
            int bottomY   = r.getY2();

            // Clamping keeps writes inside the area the source covers. A box lying wholly outside
            // it ends with left >= right or top >= bottom, and the loops skip it.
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
                // Each pixel is one byte, so a row starts at y * dstStride + leftX and advances
                // one element per pixel.
                int dstix    = y * dstStride + leftX;
                for (int x = leftX; x < rightX; x++) {
                    byte dv = dstRaw[dstix];

                    //Fa*Sa+ Fb*Da
                    //Fa = 1-Da
                    //Fb = 1-Sa = 0
                    int fa = 255 - (0xff & dv);
                    int da = fa;

                    dstRaw[dstix] = (byte)da;

                    dstix++;
                }
            }
        }
    }
}
