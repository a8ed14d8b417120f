/*
 * Writes new values into the bytes of an 8-bit-per-pixel destination surface wherever the clip
 * region overlaps the source drawable's rectangle placed in destination coordinates. compose takes
 * the raw byte storage and stride from the destination drawable's buffer and the int array from
 * the mask image given at construction. It then clamps each clip box and visits its pixels row by
 * row with paired indices. Each byte becomes the complement of its previous value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

@SuppressWarnings("all")
public class ComposeDisjointOut implements IComposer {

    /**
     * This mask image is read on every compose call and must have an int-backed raster.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Mask rows are taken as exactly width ints long.
        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // When the caller passes no clip, a region covering the destination drawable's extents is
        // created.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination shifted to match; srcX -1
        // with dstX 0 becomes 0 and 1.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Right and bottom source edges include the surface translation, so a height of 20 with
        // translation.y 3 gives 23.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is trimmed to the mapped source rectangle, and an empty result skips its
            // loops.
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

            // starting Y
            for (int y = dy1; y < dy2; y++) {

                // One byte per destination pixel, one int per mask pixel, both indexed row-major
                // from the box's left edge.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                // starting X

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;

                    // 255*(255-d)/255 is exactly 255 - d and stays within 0..255, so a byte of 200
                    // becomes 55, 0 becomes 255 and 255 becomes 0.
                    int faA = 255 * (255 - (dv & 0xFF)) / faDivA;
                    if (faA > 255) {
                        faA = 255;
                    }

                    int da = faA;

                    // The stored byte keeps the low eight bits of the result.
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
