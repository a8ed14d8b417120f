/*
 * Composes an 8-bit alpha source through a per-channel mask onto a packed 24-bit RGB surface,
 * changing the surface in place. compose clips each destination box to the footprint of the
 * source, then visits the pixels row by row. At each pixel it takes the rounded product of source
 * alpha and mask channel, and keeps that fraction less of the destination channel. Three origins
 * are used together: absolute surface position, mask position relative to (dstX, dstY), and source
 * position relative to the origin offset.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
import java.util.Iterator;

/**
 * Scales each destination RGB channel by 255 minus the source alpha times the matching mask
 * channel. Source pixels are read only for their alpha; the source width and height only bound the
 * area.
 */
public class ComposeOver implements IComposer {

    /**
     * The mask must be backed by a DataBufferInt with one int per pixel, or the cast in compose
     * fails.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com
     * .meldavex.rx.xserver.extensions.render.structures.Picture,
     * com.meldavex.rx.xserver.extensions.render.structures.Picture,
     * com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Surface storage is int[] with the stride in ints, and every index uses absolute surface
        // coordinates.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // The mask row length is taken to be its width.
        int maskStride = maskImage.getWidth();

        // A null clip stands for the full drawable extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is folded into the destination. For srcY = -2 and dstY = 5,
        // rows start at dstY = 7 from source row 0, and mask row 0 moves down with it.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY are the origin offsets. The source's right edge srcX2 = width +
        // translation.x maps to destination column srcX2 + toDestX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        Iterator<Box> it = dstClipOnSurface.iterator();
        while (it.hasNext()) {
            Box box = it.next();

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping can leave an empty box, in which case neither loop runs.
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

            for (int y = dy1; y < dy2; ++y) {
                int i = y * dstStride + dx1;
                // The mask offset is the pixel position minus the possibly shifted destination
                // origin.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++i, ++maskIndex) {
                    int dv = dstRawStorage[i]; // dest value, 8 bit per channel, R8G8B8
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskIndex]; // mask value, 8 bit per channel, B8G8R8, range is 0x00..0xFF
                    // This is a rounded multiply per channel: sa = 64 with a mask channel of 200
                    // gives (12800 + 127)/255 = 50. Channel positions stay the same when the value
                    // is repacked.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    // The low byte of the mask is red, matching its B8G8R8 layout, while the
                    // destination's red sits in bits 16 to 23.
                    int fbR = 0xFF - ((mv & 0xFF));
                    int fbG = 0xFF - ((mv >>> 8) & 0xFF);
                    int fbB = 0xFF - ((mv >>> 16) & 0xFF);

                    int dr = ((dv >>> 16) & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = (dv & 0xFF);
                    
                    // Here 255 minus the product scales the destination. A channel of 255 with
                    // factor 205 gives (52275 + 127)/255 = 205.
                    dr = (dr * fbR + 0x7F) / 0xFF;
                    dg = (dg * fbG + 0x7F) / 0xFF;
                    db = (db * fbB + 0x7F) / 0xFF;
                    
                    // Only 24 bits are stored, which clears the top byte of the destination.
                    dstRawStorage[i] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
