/*
 * Writes each destination pixel in the clip, within the area the source covers, as the source's
 * channels scaled by the matching channel of a per-component mask. The old destination value is
 * never read. compose first folds a negative source offset into the destination start. It then
 * trims each clip box to the source's extent and walks each row, with the source, destination and
 * mask indices advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointIn implements IComposer
{
    /**
     * Mask whose pixel (0,0) lies at the adjusted destination origin; its width is used as its row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

            final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
            // Throws ClassCastException unless the buffer holds ints; the stride counts ints per
            // row.
            final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            final int dstStride = surfaceBuffer.getStorageStride();

            final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
            final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
            final int srcStride = srcBuffer.getStorageStride();

            final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
            final int maskStride = maskImage.getWidth();

            // A null clip composes over the destination drawable's full extents.
            final Region clipRegion = dstClipOnSurface == null ?
                    RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) :
                    dstClipOnSurface;

        {
            int _srcX = srcX;
            int _srcY = srcY;
            int _dstX = dstX;
            int _dstY = dstY;

            // Shifting the destination by the same amount keeps the pixel mapping: srcX -3 with
            // dstX 10 becomes srcX 0 and dstX 13, and the mask origin moves with it.
            if (_srcX < 0) {
                _dstX = _dstX - _srcX;
                _srcX = 0;

            }
            if (_srcY < 0) {
                _dstY = _dstY - _srcY;
                _srcY = 0;
            }

            // srcX2 and srcY2 are the source's right and bottom edges in its buffer. Adding
            // toDestX or toDestY to a source coordinate gives the destination coordinate.
            final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
            final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
            final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
            final int toDestX = _dstX - _srcX;
            final int toDestY = _dstY - _srcY;


            for(final Box box : clipRegion) {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();
                // Trims the box to the rectangle from the adjusted destination origin to the
                // source's far edges; a box left with dx1 >= dx2 or dy1 >= dy2 runs no pixels.
                if (dx1 < _srcX + toDestX) {
                    dx1 = _srcX + toDestX;
                }
                if (dy1 < _srcY + toDestY) {
                    dy1 = _srcY + toDestY;
                }
                if (dx2 > srcX2 + toDestX) {
                    dx2 = srcX2 + toDestX;
                }
                if (dy2 > srcY2 + toDestY) {
                    dy2 = srcY2 + toDestY;
                }

                for (int y = dy1; y < dy2; y++) {
                    int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                    int dstix = (y * dstStride) + dx1;
                    // The mask index counts from the adjusted destination origin, while the source
                    // index works in source coordinates.
                    int maskix = ((y - _dstY) * maskStride) + (dx1 - _dstX);
                    for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                        final int sv = srcRawStorage[srcix];
                        final int mv = maskRawStorage[maskix];

                        // Mask red comes from the low byte and blue from bits 16 to 23, the
                        // reverse of the source's layout.
                        final int faDivR = mv & 0xff;
                        final int faDivG = (mv >>> 8) & 0xff;
                        final int faDivB = (mv >>> 16) & 0xff;
                        int faR, faG, faB;
                        // The factor always ends at 255: mask 0 gives MAX_VALUE, mask 1 gives
                        // 65025 and mask 255 gives exactly 255, and every value above 255 is
                        // clamped.
                        faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
                        faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
                        faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;
                        if (faR > 255) faR = 255;
                        if (faG > 255) faG = 255;
                        if (faB > 255) faB = 255;

                        final int divR = (sv >>> 16) & 0xff;
                        final int divG = (sv >>> 8) & 0xff;
                        final int divB = sv & 0xff;

                        // Adding 127 rounds to nearest. With a factor of 255 this returns the
                        // source channel weighted by its mask channel.
                        final int dr = ((divR * faDivR * faR / 255) + 127) / 255;
                        final int dg = ((divG * faDivG * faG / 255) + 127) / 255;
                        final int db = ((divB * faDivB * faB / 255) + 127) / 255;

                        // Source red 200 and mask red 128 give (25600 + 127) / 255 = 100, and the
                        // largest product, 255 cubed, fits in an int. Bits 24 to 31 of the stored
                        // pixel are zero.
                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    }
                }
            }
        }
    }
}
