/*
 * Updates a packed 24-bit RGB surface in place from an 8-bit alpha source and the per-channel mask
 * image the object holds. compose reduces each clip box to the part the source reaches after
 * translation, then visits every pixel in it. At each pixel it forms the rounded product of source
 * alpha and mask channel, and multiplies the destination channel by 255 minus that product. The
 * destination is indexed by absolute position, the mask from (dstX, dstY), and the source through
 * the origin offset.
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
 * Scales each destination channel by 255 minus the source alpha times the mask channel for that
 * colour. The source contributes its alpha and its size.
 */
public class ComposeXor implements IComposer {

    /**
     * One int per mask pixel: a raster not backed by DataBufferInt makes the cast in compose
     * throw.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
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
        // The int[] surface stride counts ints, and the clip boxes are in surface coordinates.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // The mask width doubles as its row stride.
        int maskStride = maskImage.getWidth();

        // A missing clip means the whole drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Negative source coordinates are clamped to zero, and the difference is added to the
        // destination origin and so also to the mask origin. For example, srcX = -1 and dstX = 6
        // give srcX = 0 and dstX = 7.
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
        // With srcX = 0, dstX = 7 and an untranslated source 10 wide, boxes are limited to columns
        // 7 through 16.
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

            // Clamping may empty a box, which the loop bounds then skip.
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
                // Mask pixel (0, 0) is aligned with destination (dstX, dstY).
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++i, ++maskIndex) {
                    int dv = dstRawStorage[i]; // dest value, 8 bit per channel, R8G8B8
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskIndex]; // mask value, 8 bit per channel, B8G8R8, range is 0x00..0xFF
                    // This is a rounded per-channel product. With sa = 255 the mask passes through
                    // unchanged, since (255*m + 127)/255 = m, and with sa = 0 it becomes zero.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    // Red comes from the mask's low byte, as the mask is B8G8R8, but it is applied
                    // to the destination's bits 16 to 23.
                    int fbR = 0xFF - ((mv & 0xFF));
                    int fbG = 0xFF - ((mv >>> 8) & 0xFF);
                    int fbB = 0xFF - ((mv >>> 16) & 0xFF);

                    int dr = ((dv >>> 16) & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = (dv & 0xFF);
                    
                    // For example, a channel of 100 with factor 51 gives (5100 + 127)/255 = 20.
                    dr = (dr * fbR + 0x7F) / 0xFF;
                    dg = (dg * fbG + 0x7F) / 0xFF;
                    db = (db * fbB + 0x7F) / 0xFF;
                    
                    // The repacked pixel has a zero top byte.
                    dstRawStorage[i] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
