/*
 * Rewrites one byte per destination pixel for the disjoint atop-reverse operator, computed from
 * the byte already stored there. compose walks each box of the destination clip and trims it to
 * the rectangle the source covers once it is moved to the destination offset. It then scans that
 * area row by row, with the mask index advancing in step with the destination index. The new byte
 * is fa*255 + fb*d, rounded and divided by 255, where d is the current destination byte and both
 * factors are derived from d.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Operator PictOpDisjointAtopReverse
 *        fa = min((1 - Ad) / As, 1)
 *        fb = max(1 - (1 - As) / Ad, 0)
 */
public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Mask pixels are read as packed ints and addressed relative to dstX/dstY, with the image
     * width taken as the row length.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Coordinates are in surface space, and the destination buffer is changed in place.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the full extents of the destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves the destination by the same amount. For example, srcX -3
        // with dstX 10 becomes srcX 0 with dstX 13.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // These are the exclusive right and bottom source edges, shifted by the surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Intersects the box with [srcX+toDestX, srcX2+toDestX) on each axis. If nothing is
            // left, dx1 >= dx2 (or dy1 >= dy2) and the loops do not run.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    // fa equals 255 - d exactly. fb is 0 when d is 0 and 255 otherwise, because 0
                    // / fbDiv gives 0.
                    int fa = 255*(255 - (dv & 0xFF)) / 255;
                    if (fa > 255) fa = 255;

                    int fbDiv = dv & 0xFF;
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    fb = fb > 255 ? 0 : 255 - fb;

                    // Adding 127 before dividing by 255 rounds to the nearest value. With d=0:
                    // (255*255 + 0 + 127)/255 = 255. With d=100: (155*255 + 255*100 + 127)/255 =
                    // 255.
                    int da = ((fa * 255 + fb * (dv & 0xFF) + 127)/255);
                    if (da > 255) da = 255;

                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
