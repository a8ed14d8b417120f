/*
 * Scales each destination pixel in place by 255 minus the matching channel of a per-component
 * mask, over the part of the clip the source covers. Full coverage clears a channel and zero
 * coverage keeps it. The source's pixels are never read, only its size and translation. Each
 * trimmed clip box is walked row by row, with destination and mask indices kept in step.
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

public class ComposeConjointOutReverse implements IComposer
{
    /**
     * Its (0,0) pixel lies at the adjusted destination origin, and its width is the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

            final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
            // The cast fails unless the destination buffer stores ints.
            final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            final int dstStride = surfaceBuffer.getStorageStride();

            final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
            final int maskStride = maskImage.getWidth();

            // With no clip, the destination drawable's full extents are processed.
            final Region clipRegion = dstClipOnSurface == null ?
                    RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) :
                    dstClipOnSurface;

        {
            int _srcX = srcX;
            int _srcY = srcY;
            int _dstX = dstX;
            int _dstY = dstY;

            // A negative offset moves the destination start and the mask origin by the same
            // amount: srcX -1 with dstX 8 gives srcX 0 and dstX 9.
            if (_srcX < 0) {
                _dstX = _dstX - _srcX;
                _srcX = 0;
            }
            if (_srcY < 0) {
                _dstY = _dstY - _srcY;
                _srcY = 0;
            }

            // These bound each box by the source's far edges, translated into destination
            // coordinates.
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
                // A box with nothing left after trimming has dx1 >= dx2 or dy1 >= dy2 and is
                // skipped by the loops.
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
                    int dstix = (y * dstStride) + dx1;
                    int maskix = ((y - _dstY) * maskStride) + (dx1 - _dstX);
                    for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                        final int dv = dstRawStorage[dstix];
                        final int mv = maskRawStorage[maskix];

                        int fbDiv = 255;
                        int fbR = 255, fbG = 255, fbB = 255;
                        // 255 * m / 255 is exact, so each factor starts as the mask byte m.
                        fbR = (255 * (mv & 0xff) / fbDiv);
                        fbG = (255 * ((mv >>> 8) & 0xff) / fbDiv);
                        fbB = (255 * ((mv >>> 16) & 0xff) / fbDiv);

                        // Since m never exceeds 255, the 0 branch is not taken and the factor
                        // becomes 255 - m; mask 64 gives 191.
                        fbR = fbR > 255 ? 0 : (255 - fbR);
                        fbG = fbG > 255 ? 0 : (255 - fbG);
                        fbB = fbB > 255 ? 0 : (255 - fbB);

                        final int divR = (dv >>> 16) & 0xff;
                        final int divG = (dv >>> 8) & 0xff;
                        final int divB = dv & 0xff;

                        // Destination 200 with mask 64 gives (200 * 191 + 127) / 255 = 150; mask 0
                        // keeps 200 and mask 255 gives 0.
                        final int dr = ((divR * fbR) + 127) / 255;
                        final int dg = ((divG * fbG) + 127) / 255;
                        final int db = ((divB * fbB) + 127) / 255;

                        // The stored pixel's top byte is zero.
                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    }
                }
            }
        }
    }
}
