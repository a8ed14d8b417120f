/*
 * Writes the disjoint-over result into every destination byte covered by both the clip and the
 * placed source rectangle. Each clip box is trimmed to the source bounds moved to the destination
 * offset, then walked row by row with the destination and mask indices in step. fa is fixed at
 * 255, and fb is derived from the current destination byte d. The sum 255*255 + fb*d is rounded,
 * divided by 255 and capped at 255.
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
 * Operator PictOpDisjointOver
 *        fa = 1
 *        fb = min((1 - As) / Ad, 1)
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * The mask is an int-per-pixel array whose row length is the image width, addressed relative
     * to dstX/dstY.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Changes destination bytes in place. The stride is the number of bytes per row of the surface
     * buffer.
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

        // With no clip, the region is the destination drawable's full extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is clamped to zero, and the destination origin advances by the
        // same amount.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset that turns source coordinates into destination coordinates.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Intersects each box with the source rectangle moved by toDestX/toDestY. A box left
            // empty runs no loop iterations.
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

                    int fbDiv = dv & 0xFF;
                    // fb becomes 255 when d is 0, because MAX_VALUE is capped. For any other d it
                    // becomes 0 / d = 0.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    if (fb > 255) fb = 255;

                    // Worked values: d=0 gives (65025 + 255*0 + 127)/255 = 255. d=100 gives (65025
                    // + 0 + 127)/255 = 255. The cap that follows keeps the result within a byte.
                    int da = ((255 * 255 + fb * (dv & 0xFF) +127)/255);
                    if (da > 255) da = 255;

                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
