/*
 * Implements the Src operator for an 8-bit alpha destination and a source with no alpha channel by
 * writing 255 into each destination byte the source covers. The clip defaults to the destination
 * drawable's extents, and negative source offsets shift the destination origin forward. Each clip
 * box is clamped to the source rectangle mapped into destination space. Destination values are
 * overwritten without being read.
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

public class ComposeSrc implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = ddxDrawable.getBuffer();

        byte[] dstRaw = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving both origins by the same amount keeps source and destination aligned; for
        // example, srcY = -2, dstY = 5 becomes srcY = 0, dstY = 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source reaches to its width and height plus its surface translation. xToDest and
        // yToDest carry those edges into destination coordinates for the clamping below.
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
                // Each pixel is one byte, so a row starts at y times the stride plus leftX. A box
                // clamped to zero width or height writes nothing.
                int dstix    = y * dstStride + leftX;
                for (int x = leftX; x < rightX; x++) {
                    // source has no alpha channel, so it is fully opaque
                    dstRaw[dstix] = (byte)(0xff);

                    dstix++;
                }
            }
        }
    }
}
