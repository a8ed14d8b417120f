/*
 * Updates the bytes of an 8-bit-per-pixel destination surface within the clip region, trimmed to
 * where the source drawable lands in destination space. compose reads the destination's byte array
 * and stride and the mask image's int array. It moves negative source origins to zero and computes
 * the mapped source rectangle, then scans each clamped clip box row by row. Each output byte is
 * the old byte scaled by a factor that depends on whether the old byte is zero.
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
public class ComposeDisjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The DataBufferInt cast requires an int-backed mask raster, and the width serves as the
        // stride.
        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Both origins move together so pixel pairing survives; srcY -5 with dstY 2 becomes 0 and
        // 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX/toDestY map the source rectangle onto destination columns and rows; srcX 4 with
        // dstX 9 gives an offset of 5.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping may leave a box with no width or height, and its loops then do nothing.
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

                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) corresponds to destination pixel (dstX, dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                // starting X

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    final int fbDiv = (dv & 0xFF);
                    // A zero byte gets Integer.MAX_VALUE in place of a division, and a nonzero
                    // byte gives 0 / d = 0.
                    final int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv);

                    int fbA2 = fbA;

                    // After clamping, a zero byte yields 255 and any other byte keeps 0.
                    if (fbA2 > 255) {
                        fbA2 = 255;
                    }

                    // 255 / 2 is 127. A zero byte gives (255*0 + 127) / 255 = 0, and a byte of 200
                    // gives (0*200 + 127) / 255 = 0.
                    int da = (fbA2 * (dv & 0xFF) + 255 / 2) / 255;

                    // Both indices advance one position per pixel to stay in step.
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
