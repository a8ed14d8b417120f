/*
 * Reads the source, destination and mask for each pixel in the part of the clip region covered by
 * the source, and writes the blend back in place. Both surfaces are packed int arrays taken from
 * their drawables' buffers, and the mask is the image held since construction. compose folds a
 * negative source offset into the destination start and trims each clip box to the source's extent
 * in destination space. It then walks each row, with source, destination and mask indices
 * advancing together.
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

/**
 * Adds an r8g8b8 source weighted by each mask channel to the destination scaled by 255 minus that
 * mask channel. The mask's red is its low byte and its blue is bits 16 to 23. Only the clip area
 * covered by the source is written.
 */
public class ComposeConjointOver implements IComposer
{
    /**
     * Its (0,0) pixel lies at the adjusted destination origin, and the image width is used as its
     * row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

            final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
            // ClassCastException results unless the buffer stores ints; the stride counts ints per
            // row.
            final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            final int dstStride = surfaceBuffer.getStorageStride();

            final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
            final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
            final int srcStride = srcBuffer.getStorageStride();

            // Requires a raster backed by a DataBufferInt.
            final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
            final int maskStride = maskImage.getWidth();

            // A null clip falls back to the destination drawable's full extents.
            final Region clipRegion = dstClipOnSurface == null ?
                    RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) :
                    dstClipOnSurface;

        {
            int _srcX = srcX;
            int _srcY = srcY;
            int _dstX = dstX;
            int _dstY = dstY;

            // srcX -2 with dstX 6 becomes srcX 0 and dstX 8. The mapping from source to
            // destination is unchanged, and the mask origin moves to the new dstX.
            if (_srcX < 0) {
                _dstX = _dstX - _srcX;
                _srcX = 0;

            }
            if (_srcY < 0) {
                _dstY = _dstY - _srcY;
                _srcY = 0;
            }

            // srcX2 and srcY2 are the source's far edges, including the surface translation.
            // Adding toDestX or toDestY turns a source coordinate into a destination one.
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
                // Clamps the box to the source's coverage in destination space; an emptied box
                // runs no pixels.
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
                    // Source indices map back through toDestX and toDestY, while mask indices
                    // count from the adjusted destination origin.
                    int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                    int dstix = (y * dstStride) + dx1;
                    int maskix = ((y - _dstY) * maskStride) + (dx1 - _dstX);
                    for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                        final int sv = srcRawStorage[srcix];
                        final int dv = dstRawStorage[dstix];
                        final int mv = maskRawStorage[maskix];

                        int fbDiv;
                        fbDiv = 255;
                        int fbR = 255, fbG = 255, fbB = 255;
                        // 255 * m / 255 is exact, so each factor is the mask byte and the next
                        // test never picks 0. The factor then becomes 255 - m, so mask 64 gives
                        // 191.
                        fbR = (255 * (mv & 0xff) / fbDiv);
                        fbG = (255 * ((mv >>> 8) & 0xff) / fbDiv);
                        fbB = (255 * ((mv >>> 16) & 0xff) / fbDiv);

                        fbR = fbR > 255 ? 0 : (255 - fbR);
                        fbG = fbG > 255 ? 0 : (255 - fbG);
                        fbB = fbB > 255 ? 0 : (255 - fbB);

                        // The source enters weighted by the mask, so the sum stays within 255 and
                        // the clamp only guards. Source 100, destination 200 and mask 64 give (6400
                        // + 38200 + 127) / 255 = 175. Source and destination 200 with mask 0 give
                        // 200.
                        int dr = (((mv & 0xff) * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fbR) + 127) / 255;
                        if (dr > 255) dr = 255;

                        int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                        if (dg > 255) dg = 255;

                        int db = ((((mv >>> 16) & 0xff) * (sv & 0xff)) + ((dv & 0xff) * fbB) + 127) / 255;
                        if (db > 255) db = 255;

                        // Channels are packed back with red in bits 16 to 23 and a zero top byte.
                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    }
                }
            }
        }
    }
}
