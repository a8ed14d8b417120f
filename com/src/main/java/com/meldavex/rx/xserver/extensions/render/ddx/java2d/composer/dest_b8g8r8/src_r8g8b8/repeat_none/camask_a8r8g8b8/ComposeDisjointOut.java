/*
 * Writes each destination pixel in the clipped source area from the source and mask, channel by
 * channel, without reading the old destination value. Each channel product comes out as zero. A
 * nonzero mask channel gives a factor of 0, and a zero mask channel zeroes the product itself, so
 * every covered pixel is written as 0. Control follows the same path as the other composers here:
 * resolve the buffers, clamp the source origin, clip each box to the source span and walk its rows
 * with three running indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Compose Disjoint Out
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask whose pixel (0,0) lines up with destination point (dstX, dstY); only its color bytes
     * are read.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs packed int pixels in the destination buffer, otherwise
        // ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData copies the mask into a new Raster on every call; the image width is used as row
        // stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // A null clip means the full extents of the destination drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is folded into the destination, e.g. srcY=-2, dstY=5 becomes
        // srcY=0, dstY=7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Exclusive source edges in surface coordinates, used to cap each box's right and bottom.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are clamped to the source span; an empty result skips the loops.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // Row start indices; the source is addressed in its own surface coordinates and
                // the mask relative to (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int faR;
                    int faG;
                    int faB;
                    int sv = srcRawStorage[srcix];
                    int dr;
                    int dg;
                    int db;
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8)  & 0xff;
                    int faDivB = (mv)        & 0xff;

                    // 0 divided by a nonzero mask channel is 0, so the factor is 0 unless the mask
                    // channel is 0; there it is MAX_VALUE, which the next step clamps to 255.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);

                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;


                    // Rounded scaling of the source weighted by the mask: factor 255 comes only
                    // with a zero mask channel, so every channel becomes 0.
                    dr = (((sv >>> 16) & 0xff)*faDivR*(faR)/0xFF+0x7F)/0xFF;
                    dg = (((sv >>> 8)  & 0xff)*faDivG*(faG)/0xFF+0x7F)/0xFF;
                    db = (((sv)        & 0xff)*faDivB*(faB)/0xFF+0x7F)/0xFF;

                    // Red is written to the low byte and blue to bits 16-23, with the top byte
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
