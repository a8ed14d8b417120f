/*
 * Walks the boxes of the destination clip on a packed 24-bit RGB surface and trims each to the
 * area the source covers once moved onto the destination. It pairs each pixel there with the mask
 * pixel at the same offset from the destination origin. The source supplies only its width, height
 * and surface translation, and its pixels are never read.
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

public class ComposeSaturate implements IComposer {

    /**
     * The mask is read as an int array, so its raster must be a DataBufferInt or compose throws on
     * the cast.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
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
        // The destination is int[] with the stride in ints, and it is indexed by absolute surface
        // position.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // Mask rows are assumed to be exactly the image width long.
        int maskStride = maskImage.getWidth();

        // With no clip, the full drawable extents are used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is clamped to zero and the destination origin shifts by the
        // same amount. With srcX = -4 and dstX = 0, drawing starts at column 4, and the mask
        // origin moves there too.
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
        // These offsets map source coordinates to destination coordinates. The source's far edge
        // is its width or height plus the surface translation, and it is moved by the same offset.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        Iterator<Box> it = dstClipOnSurface.iterator();
        while (it.hasNext()) {
            Box box = it.next();

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box outside the source area ends up empty after clamping, so no pixel in it is
            // touched.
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
                // Mask pixel (0, 0) falls at destination (dstX, dstY), after any shift made above.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++i, ++maskIndex) {
                    int dv = dstRawStorage[i]; // dest value, 8 bit per channel, R8G8B8
                    int mv = maskRawStorage[maskIndex]; // mask value, 8 bit per channel, B8G8R8, range is 0x00..0xFF

                    int faDivR = (mv & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // the clamped factors are not applied; the destination channels are written back as read
                    int dr = ((dv >>> 16) & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = (dv & 0xFF);

                    // Repacking keeps only the low 24 bits, so the top byte of the destination
                    // becomes zero.
                    dstRawStorage[i] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
